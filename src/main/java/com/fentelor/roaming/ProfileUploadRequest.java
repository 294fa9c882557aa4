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
  ProfileUploadRequest(String opr, RoamingSession session, byte[] nonce, byte[] blindedPassword, byte[] blindedKey)
    {
      // The base constructor has already added version, op, user and trace fields, so the data
      // fields follow those in the serialized order.
      super(opr, session);
      addNonce(nonce);
      addEncoded(RoamingMessage.DATA, blindedPassword, new HascCoder());
      addEncoded(RoamingMessage.DATA2, blindedKey, new HascCoder());

      // When blindedKey is present it is sent twice, under DATA2 and again under NEW_DATA.
      if (blindedKey != null) {
        addEncoded(RoamingMessage.NEW_DATA, blindedKey,  new HascCoder());
      }
  }

  //Use empty nonce
  ProfileUploadRequest(String opr, RoamingSession session, byte[] blindedPassword, byte[] blindedKey)
    {
        // Sends an empty nonce value, encoded the same way as a real nonce.
        this(opr, session, "".getBytes(), blindedPassword, blindedKey);
    }
}
