/*
 * Builds the shared front part of every roaming server request and turns it into bytes. The
 * constructor copies user and server fields from the session into name/value pairs in a fixed
 * order, and skips the four optional user fields when they are null. Subclasses then append their
 * own pairs. serialize writes the status, the pair count and each pair in the order they were
 * added.
 */
package com.fentelor.roaming;

import com.fentelor.pta.util.HascCoder;
import com.fentelor.pta.util.Tools;

import java.util.Enumeration;

class RoamingRequest extends RoamingMessage {
  protected RoamingSession session;


  RoamingRequest(String opr, RoamingSession session) {
    this.session = session;

    addString(RoamingMessage.VERSION, "+6.0");
    addString(RoamingMessage.OP, opr);
    addString(RoamingMessage.USERNAME, session.getUserId());
    if (session.getFirstName() != null){
      addString(RoamingMessage.FIRSTNAME, session.getFirstName());
    }
    if (session.getLastName() != null){
      addString(RoamingMessage.LASTNAME, session.getLastName());
    }

    // include email address if present
    if (session.getEmailAddress() != null) {
      addString(RoamingMessage.EMAIL, session.getEmailAddress());
    }

    if (session.getQuestion() != null) {
      addString(RoamingMessage.QUESTION, session.getQuestion());
    }

    addString(RoamingMessage.JURISDICTION_HASH, session.getServerConfig().getJurisdictionHash());
    addString(RoamingMessage.COMPANY, session.getServerConfig().getCompany());
    addString(RoamingMessage.DEPT, session.getServerConfig().getDepartment());
    // add trace ID
    addString(RoamingMessage.TRACE_ID,
       session.getSessionTag());
  }

  void setStatus(int status) {
    this.status = status;
  }

  /**
   * The nonce is stored HASC-encoded, which is why getNonce in RoamingMessage decodes it with a
   * HascCoder.
   */
  protected void addNonce(byte[] n) {
    addEncoded(RoamingMessage.NONCE, n, new HascCoder());
  }


  // serialize the status, the pair count and the name/value pairs into a flat byte array
  byte[] serialize() {
    byte result[];
    int resultIndex;

    // The header is STATUS_LENGTH (4) status bytes plus COUNT_LENGTH (2) count bytes; for example,
    // three pairs of encoded length 10 give 6 + 30 = 36 bytes.
    int nvCount  = entries.size();
    byte statusBytes[] = Tools.getBytes(status, STATUS_LENGTH);
    byte countBytes[]  = Tools.getBytes(nvCount, COUNT_LENGTH);
    int  totalLen = 0;

    NameValuePair nvp;

    // The first pass sizes the buffer so it is allocated only once. This relies on each pair's
    // toBytes length equalling its getEncodedLength.
    Enumeration iter = entries.elements();
    while (iter.hasMoreElements()) {
      nvp = (NameValuePair) iter.nextElement();
      totalLen += nvp.getEncodedLength();
    }

    result = new byte[statusBytes.length + countBytes.length + totalLen];

    resultIndex = 0;
    System.arraycopy(statusBytes, 0, result, resultIndex, statusBytes.length);
    resultIndex += statusBytes.length;

    System.arraycopy(countBytes, 0, result, resultIndex, countBytes.length);
    resultIndex += countBytes.length;
    byte[] nvpBytes;

    iter = entries.elements();
    while (iter.hasMoreElements()) {

      nvp = (NameValuePair) iter.nextElement();
      nvpBytes = nvp.toBytes();
      System.arraycopy(nvpBytes, 0, result, resultIndex, nvpBytes.length);
      resultIndex += nvpBytes.length;
    }
    return result;
  }
}
