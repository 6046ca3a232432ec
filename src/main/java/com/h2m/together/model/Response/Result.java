/*
 * Status block that every response model here reads from its JSON "Result" key.
 */
package com.h2m.together.model.Response;

public class Result {
    /**
     * These initial values remain when the JSON leaves a key out.
     */
    public int code = 0;
    public String msg = "";
}
