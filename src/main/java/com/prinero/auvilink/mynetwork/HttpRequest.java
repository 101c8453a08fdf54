package com.prinero.auvilink.mynetwork;

import com.prinero.auvilink.parser.ResponseParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One call of the cloud API: its address, its form fields and the parser of its reply.
 */
public class HttpRequest {

    final String url;
    final ResponseParser parser;
    final Map<String, String> params = new LinkedHashMap<String, String>();

    HttpRequest(String url, ResponseParser parser) {
        this.url = url;
        this.parser = parser;
    }

    /** The fields as an application/x-www-form-urlencoded body; a null value is sent empty. */
    String body() throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            String value = e.getValue() == null ? "" : e.getValue();
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        return sb.toString();
    }
}
