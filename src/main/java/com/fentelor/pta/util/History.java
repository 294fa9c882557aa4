/*
 * Records one Memento per request, pairing an ID taken from a counter starting at 1 with the
 * context set at that time; createRequestID shows the next ID without using it up, and
 * fetchMemento finds the first match by linear search or returns null.
 */
package com.fentelor.pta.util;

import java.util.Enumeration;
import java.util.Vector;

/** Maintains a <code>Vector</code> list of <code>Mementos</code>, where
 * each <code>Memento</code> indicates a request, identified by its
 * request ID.
 */
public class History {

  Vector    memory = new Vector();
  Preferences context = null;
  int       highestRqstID = 1;

  public History() {
      }

  /**
   * Only the list is cleared; the counter keeps going, so later IDs still increase.
   */
  public void forget() {
    memory.removeAllElements();
  }

  public void setContext(Preferences pContext) {
    context = pContext;
  }

  public String createRequestID() {
    return Integer.toString(highestRqstID);
  }

  public Memento createMemento() {
    final Memento newMemento = new Memento(highestRqstID++, context);
    memory.addElement(newMemento);
    return newMemento;
  }

  public Memento fetchMemento(int pRqstID) {
    final Enumeration mementos = memory.elements();
    Memento aMemento = null;
    Memento theMemento = null;
    while (mementos.hasMoreElements() && (theMemento == null)) {
      aMemento = (Memento)mementos.nextElement();
      if (aMemento.matches(pRqstID)) {
        theMemento = aMemento;
      }
    }
    return theMemento;
  }

  /**
   * A value at or below IDs already handed out gives duplicates, and fetchMemento then returns the
   * earliest one.
   */
  public void setHighestRqstID(int pRqstID) {
    highestRqstID = pRqstID;
  }
}
