package com.fentelor.roaming;

import com.fentelor.pta.util.HascCoder;

/**
 * A request used to upload a profile.
 */

class ProfileUploadRequest
  extends RoamingRequest {

  /**
   * Builds an upload request with the given nonce and data.
   *
   * @param opr The operation to be performed.
   */
  ProfileUploadRequest(String opr, RoamingSession session, byte[] nonce, byte[] c, byte[] c2)
    {
      // The base constructor has already added version, op, user and trace fields, so the data
      // fields follow those in the serialized order.
      super(opr, session);
      addNonce(nonce);
      addEncoded(RoamingMessage.DATA, c, new HascCoder());
      addEncoded(RoamingMessage.DATA2, c2, new HascCoder());

      // When c2 is present it is sent twice, under DATA2 and again under NEW_DATA.
      if (c2 != null) {
        addEncoded(RoamingMessage.NEW_DATA, c2,  new HascCoder());
      }
  }

  //Use empty nonce
  ProfileUploadRequest(String opr, RoamingSession session, byte[] c, byte[] c2)
    {
        // Sends an empty nonce value, encoded the same way as a real nonce.
        this(opr, session, "".getBytes(), c, c2);
    }
}
