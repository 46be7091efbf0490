/*
 * Shows one text message in a fragment. The factory methods put a MessageType, and for a custom
 * message its text, into the argument Bundle. onCreateView reads these back and fills the TextView
 * with the custom text or with the type's toString, which loads a string resource through the app
 * instance. Create the fragment through a factory: onCreateView reads the arguments without
 * checking for null.
 */
package com.cysario.fly;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysario.fly.app.FlyApp;
import com.teldebex.e7plife.R;

/**
 * 普通訊息頁面
 */
public class MessageFragment extends BaseFragment {
  public static MessageFragment newInstanceWithType(MessageType type) {
    MessageFragment f = new MessageFragment();
    Bundle args = new Bundle();
    args.putSerializable(messageTypeKey, type);
    f.setArguments(args);
    return f;
  }
  
  public static MessageFragment newInstanceWithContent(String content) {
    MessageFragment f = new MessageFragment();
    Bundle args = new Bundle();
    args.putSerializable(messageTypeKey, MessageType.CustomMessage);
    args.putString(messageContentKey, content);
    f.setArguments(args);
    return f;
  }
  
  /**
   * Bundle keys shared by the factories and onCreateView; they are qualified with the class name
   * so they stay distinct from other arguments.
   */
  private static String messageTypeKey = "com.cysario.fly.MessageFragment.ARG_MESSAGE_TYPE";
  private static String messageContentKey = "com.cysario.fly.MessageFragment.ARG_MESSAGE_CONTENT";
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.message_simple_text,
        container, false);
    
    TextView msgview = (TextView) rootView.findViewById(R.id.message_txt);
    MessageType type = (MessageType)getArguments().getSerializable(messageTypeKey);
    String msg = "";
    
    // Only CustomMessage takes its text from the bundle; the other types supply their own text
    // through toString.
    switch (type) {
    case CustomMessage:
      msg = getArguments().getString(messageContentKey);
      break;
    default:
      msg = type.toString();
      break;
    }
    
    msgview.setText(msg);
    
    return rootView;
  }

  public enum MessageType {

    PrivateDataPolicy, TermsOfService, CustomMessage;

    /**
     * toString is overridden to return localized text, so it needs the FlyApp instance;
     * CustomMessage returns an empty string because its text lives in the arguments.
     */
    public String toString() {
      String msg = "";
      Resources rs = FlyApp.getInstance().getResources();
      switch (this) {
      case PrivateDataPolicy:
        msg = rs.getString(R.string.message_private_data_policy);
        break;
      case TermsOfService:
        msg = rs.getString(R.string.message_terms_of_service);
        break;
      default:
        break;
      }
      return msg;
    }
  }
}
