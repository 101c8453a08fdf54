// Stand-in for the SmartConfig transmitter library's listener (obfuscated com.b.a.d), written from
// utils/FirstTimeConfigHelper: a(event, error) tells how a transmission ended.
package com.b.a;

public interface d {

    enum a_2 { FTC_SUCCESS, FTC_ERROR, FTC_TIMEOUT }

    void a(a_2 event, Exception error);
}
