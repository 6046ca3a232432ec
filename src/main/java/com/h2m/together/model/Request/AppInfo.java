/*
 * Request that carries only the client's app version string.
 */
package com.h2m.together.model.Request;

public class AppInfo {
    public String app_version;

}
