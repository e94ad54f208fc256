package com.tornerex.u00817.utils;

import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.spi.json.GsonJsonProvider;
import com.jayway.jsonpath.spi.mapper.GsonMappingProvider;

public class JsonPathUtil {

    /**
     * Gson 으로 읽고 매핑하는 JsonPath 설정 (TypeRef, Class 모두 가능)
     */
    public static Configuration getGsonConf() {
        // Built anew on every call. The Gson mapping provider lets read() with a TypeRef fill DTO
        // lists, as StoreFragment does.
        return Configuration.builder()
                .jsonProvider(new GsonJsonProvider())
                .mappingProvider(new GsonMappingProvider())
                .build();
    }
}
