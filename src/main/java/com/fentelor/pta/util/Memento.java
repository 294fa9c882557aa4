package com.fentelor.pta.util;

/** Records a request ID together with the context the request was made in.
 */
public class Memento {

  int     rqstID;
  Object  context;

  Memento(int pRqstID, Object pContext) {
    rqstID = pRqstID;
    context = pContext;
  }

  boolean matches(int pRqstID) {
    // This matches on the request ID only, and the context is ignored.
    return rqstID == pRqstID;
  }

}
