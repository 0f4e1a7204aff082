// Stand-in for the Facebook SDK, which is not served here: a plain stand-in; never thrown here.
package com.facebook;

public class FacebookException extends RuntimeException {
}
