package com.fentelor.pta.security.crypto;

// Marker interface for RSA key specifications.
public interface RsaKeySpec {

}
