package com.belvotia.bean;

/**
 * The device's addresses as the platform sees them (kept by Operate; the values themselves live in
 * Conet.ip and Conet.ip_imei).
 */
public class IPBean {
}
