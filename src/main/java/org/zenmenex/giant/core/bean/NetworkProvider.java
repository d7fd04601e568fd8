package org.zenmenex.giant.core.bean;

/**
 * Where a public IP is, as the ISP lookup answers it.
 */
public class NetworkProvider {
    public Data data;

    public static class Data {
        public String country;
        public String area;
        public String region;
        public String city;
        public String isp;
        public String ip;
    }

    public String getMsg() {
        if (data == null) {
            return "";
        }
        return data.country + " " + data.area + " " + data.region + " " + data.city + " " + data.isp + " " + data.ip;
    }
}
