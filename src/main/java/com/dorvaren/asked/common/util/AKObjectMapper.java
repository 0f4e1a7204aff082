/*
 * Jackson 1 ObjectMapper that ignores JSON properties with no matching field instead of failing
 * deserialization.
 */
package com.dorvaren.asked.common.util;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

public class AKObjectMapper extends ObjectMapper {
	public AKObjectMapper() {
		super();
		configure( DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false );
	}
}
