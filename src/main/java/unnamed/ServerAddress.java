/*
 * Holds one server endpoint as a host and port, set either by the constructor or by parsing a
 * "host:port" string. toString also prints the protocol and IP type bytes, and sameEndpoint
 * compares only host and port.
 */
package unnamed;

import android.text.TextUtils;

public final class ServerAddress {
    public byte ipType;
    public String[] parts;
    public String host = "";
    public int port = -1;
    public int retryCount = -1;
    public int lastError = -1;
    public byte protocolType = 1;

    public ServerAddress() {
    }

    public ServerAddress(String str) {
        this.host = str;
        this.port = -1;
    }

    public final boolean isIpTypeThree() {
        return this.ipType == 3;
    }

    public final boolean sameEndpoint(ServerAddress serverAddress) {
        return serverAddress != null && this.host.equals(serverAddress.host) && this.port == serverAddress.port;
    }

    /**
     * Returns true only when splitting on colons gives two parts, HostUtils.isValidHost accepts
     * the host, and the port is 0 to 65535; "host:443" gives port 443. Null or empty input returns
     * false. Fields are set while parsing goes on, so "h:70000" returns false but leaves port at
     * 70000.
     */
    public final boolean parseAddress(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        String[] split = str.split(":");
        this.parts = split;
        if (split.length != 2) {
            return false;
        }
        String str2 = split[0];
        this.host = str2;
        if (!HostUtils.isValidHost(str2)) {
            return false;
        }
        try {
            int parseInt = Integer.parseInt(this.parts[1]);
            this.port = parseInt;
            return parseInt >= 0 && parseInt <= 65535;
        } catch (NumberFormatException e10) {
            e10.printStackTrace();
            return false;
        }
    }

    @Override
    public final String toString() {
        return this.host + ':' + this.port + ",protocalType:" + ((int) this.protocolType) + ",ipType:" + ((int) this.ipType);
    }
}
