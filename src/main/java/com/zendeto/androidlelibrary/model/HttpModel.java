package com.zendeto.androidlelibrary.model;

/**
 * The outcome of one server call: HTTP status (-1 for a local failure, 0 when the server could not
 * be reached), body and any exception.
 */
public class HttpModel {
    /**
     * Starts at -1, so a model never given a status reads as a local failure.
     */
    private int statusCode = -1;
    private String response;
    private Exception exception;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public boolean isSuccess() {
        // Only 200 counts; other 2xx codes such as 201 or 204 are not success here.
        return statusCode == 200;
    }
}
