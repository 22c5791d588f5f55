/*
 * Mutable holder that the caller fills before passing it to RequestExecutor.execute. Setting files
 * switches a POST to a multipart body; leaving them null sends the body fields as a form.
 */
package com.dratazo.common.net.http;

import com.dratazo.common.net.parser.JsonResponseParser;
import com.dratazo.model.FileParam;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request: url, method, query and form fields, files for a multipart upload and the parser
 * of the reply.
 */
public class HttpRequest {

    public enum Method {
        GET, POST
    }

    private String url;
    private Method method;
    private JsonResponseParser parser;
    /**
     * LinkedHashMap keeps insertion order, so parameters are encoded in the order they were added;
     * re-adding a key replaces its value but keeps its first position.
     */
    private final Map<String, String> urlParams = new LinkedHashMap<String, String>();
    private final Map<String, String> bodyParams = new LinkedHashMap<String, String>();
    /**
     * Null by default; only a non-null map makes execute send multipart.
     */
    private Map<String, FileParam> files;

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    public Method getMethod() {
        return method;
    }

    public void setParser(JsonResponseParser parser) {
        this.parser = parser;
    }

    public JsonResponseParser getParser() {
        return parser;
    }

    public void addUrlParam(String key, String value) {
        urlParams.put(key, value);
    }

    public Map<String, String> getUrlParams() {
        return urlParams;
    }

    public void addBodyParam(String key, String value) {
        bodyParams.put(key, value);
    }

    public Map<String, String> getBodyParams() {
        return bodyParams;
    }

    public void setFiles(Map<String, FileParam> files) {
        this.files = files;
    }

    public Map<String, FileParam> getFiles() {
        return files;
    }
}
