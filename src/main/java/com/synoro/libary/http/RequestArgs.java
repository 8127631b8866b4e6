/*
 * Request parameters of BaseRequestParams under another name, adding no members.
 */
package com.synoro.libary.http;

import com.synoro.libary.d.BaseRequestParams;

public class RequestArgs extends BaseRequestParams {
}
