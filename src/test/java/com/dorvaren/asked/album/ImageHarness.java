package com.dorvaren.asked.album;

import com.dorvaren.asked.AppHarness;

import org.junit.Before;
import org.robolectric.annotation.GraphicsMode;

/**
 * Base of the tests that pick the device's images: each test starts with the camera and storage
 * permissions granted, an empty media store (DeviceImages) and no album state left over.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ImageHarness extends AppHarness {

    @Before
    public void emptyDevice() {
        DeviceImages.install();
    }
}
