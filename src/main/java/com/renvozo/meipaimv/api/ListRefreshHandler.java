/*
 * Handler that applies list-loading messages to a PullToRefreshListView on its looper's thread.
 * Message 1 installs a new data list and hands it to the adapter, 7 ends the refresh indicator,
 * and 10 starts a pull-from-start refresh. Messages 21 and 23 change the pull mode, and 22 marks
 * that no more data is available; 21 and 22 are also forwarded to the MessageListener. Every
 * message is dropped while no list view is set.
 */
package com.renvozo.meipaimv.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renvozo.meipaimv.widget.pulltorefresh.PullToRefreshBase;
import com.renvozo.meipaimv.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

public class ListRefreshHandler<T>
  extends Handler
{
  /**
   * ListCallback reads this list as the base for merging new pages, and message 1 replaces it as a
   * whole.
   */
  public ArrayList<T> dataList = new ArrayList();
  private DataAdapter<T> dataListener;
  private PullToRefreshListView listView;
  private MessageListener messageListener;
  /**
   * ListCallback reads this flag to decide whether a new page replaces the list or extends it.
   */
  public boolean refreshing;
  private String tag = ListRefreshHandler.class.getName();
  
  public ListRefreshHandler(Looper looper)
  {
    super(looper);
  }
  
  @Override
  public void handleMessage(Message message)
  {
    super.handleMessage(message);
    // Messages that arrive while no list view is set are lost, including message 1, so dataList is
    // not updated either.
    if (this.listView == null) {
      return;
    }
    switch (message.what)
    {
    case 1:
      this.dataList = ((ArrayList)message.obj);
      if (this.dataListener != null) {
        this.dataListener.setData(this.dataList);
      }
      this.listView.onDataUpdated();
      break;
    case 7:
      this.listView.finishRefreshing();
      break;
    case 10:
      this.listView.setCurMode(PullToRefreshBase.Mode.PULL_FROM_START);
      this.listView.startRefreshing();
      break;
    case 21:
      // BOTH drops to pull-from-start, pull-from-start stays as it is, and any other mode is
      // disabled.
      if (this.listView.getMode() == PullToRefreshBase.Mode.BOTH)
      {
        this.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
      }
      else if (this.listView.getMode() == PullToRefreshBase.Mode.PULL_FROM_START)
      {
        this.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
      }
      else
      {
        this.listView.setMode(PullToRefreshBase.Mode.DISABLED);
      }
      if (this.messageListener != null) {
        this.messageListener.onMessage(message);
      }
      break;
    case 22:
      if (this.messageListener != null) {
        this.messageListener.onMessage(message);
      }
      this.listView.onNoMoreData();
      break;
    case 23:
      if (message.obj != null) {
        // obj must be a PullToRefreshBase.Mode; a null obj leaves the mode unchanged.
        this.listView.setMode((PullToRefreshBase.Mode)message.obj);
      }
      break;
    default:
      break;
    }
  }
  
  public static abstract interface MessageListener
  {
    public abstract void onMessage(Message message);
  }
}
