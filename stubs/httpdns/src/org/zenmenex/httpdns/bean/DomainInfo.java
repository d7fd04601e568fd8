/*
 * Stand-in for the HTTP-DNS SDK's answer bean (not served): the address that a host resolved to.
 */
package org.zenmenex.httpdns.bean;

public class DomainInfo {
    public String ip;
}
