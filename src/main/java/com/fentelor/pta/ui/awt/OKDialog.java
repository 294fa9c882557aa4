/*
 * Shows a modal notice with a message and an OK button, placed in the middle of the screen. Every
 * constructor passes the owner, a resource title and modal=true to Dialog, then calls init to
 * build the contents. OK and the window's close button both disable and dispose the dialog, which
 * lets a blocking show return.
 */
package com.fentelor.pta.ui.awt;

import com.fentelor.pta.util.PtaResourceUtil;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class OKDialog extends Dialog {
  MultilineLabel noticeLabel;
  String displayingText;

  public OKDialog(Frame owner) {
    super (owner, PtaResourceUtil.getString("PTADialogTitle"), true) ;
    init(owner, "", new Dimension(515, 118)); //default information size
  }

  public OKDialog(Frame owner,String displayingText) {
    super (owner, PtaResourceUtil.getString("PTADialogTitle"), true) ;
    init(owner, displayingText, new Dimension(515, 118)); //default information size
  }

  public OKDialog(Frame owner, Dimension dimension) {
    super (owner, PtaResourceUtil.getString("PTADialogTitle"), true) ;
    init(owner, "", dimension); //Init with dimension
  }

  /**
   * Init with a size.
   *
   * @param frame Frame
   * @param displayingText String
   * @param dimension Dimension
   */

  public void init(Frame frame, String displayingText, Dimension dimension){
    // With a null layout, the BorderLayout.CENTER constraint passed to add has no effect;
    // positions come only from setBounds.
    this.displayingText = displayingText;
    setSize(dimension.width,dimension.height);
    setLayout(null);
    noticeLabel = new MultilineLabel(this.displayingText, 0.5f, 0f);
    noticeLabel.setFont (new Font ("Dialog", 0, 10)) ;
    Button okButton = new Button(PtaResourceUtil.getString("IDS_OK"));
    noticeLabel.setBounds(56,40, 450,20);
    okButton.setBounds( 220,80,73,20);
    add(noticeLabel, BorderLayout.CENTER);
    add(okButton);
    // Centering example: a 1024x768 screen and a 515x118 dialog give (509/2, 650/2) = (254, 325).
    // Math.max keeps a coordinate at 0 when the dialog is larger than the screen.
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize ();
    setLocation (Math.max (0, (screenSize.width - getSize ().width) / 2),
    Math.max (0, (screenSize.height - getSize ().height) / 2)) ;

    // Routes the title-bar close to close_window_actionPerformed, so closing behaves like OK.
    addWindowListener (new OKDialogWindowListener(this));

    okButton.addActionListener (new ActionListener() {
      public void actionPerformed (ActionEvent e) {
        okBtn_clicked ();
      }
    });
  }

  final void close_window_actionPerformed () {
    setEnabled (false);
    dispose();
  }

  void okBtn_clicked () {
    setEnabled (false) ;
    dispose();
  }

  /**
   * Replaces the label text after construction; displayingText keeps the original value.
   */
  public void setText(String s){
    noticeLabel.setText(s);
  }

  public void setFontSize(int fontsize){
    noticeLabel.setFont (new Font ("Dialog", 0, fontsize)) ;
  }

}
