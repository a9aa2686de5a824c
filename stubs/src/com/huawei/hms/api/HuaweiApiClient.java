// Stand-in for the Huawei HMS SDK's HuaweiApiClient (vendor SDK, not served): the type the connect listener is given.
package com.huawei.hms.api;

public class HuaweiApiClient {
}
