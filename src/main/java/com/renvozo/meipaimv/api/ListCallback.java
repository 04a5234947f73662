/*
 * Callback for paged list requests that reports results to a ListRefreshHandler as numbered
 * messages. A successful list is merged onto the handler's current data, or replaces it during a
 * refresh, and is posted as message 1. Every outcome first posts 7. A short page also posts 21,
 * plus 22 when no refresh is running. Errors post 6, or 8 for server error code 20401, together
 * with the error text. With no handler, all these paths do nothing.
 */
package com.renvozo.meipaimv.api;

import android.support.v4.app.FragmentManager;

import com.renvozo.meipaimv.bean.ErrorBean;

import java.util.ArrayList;

public abstract class ListCallback<T>
  extends ApiRequest<T>
{
  /**
   * A page counts as the last one when it holds fewer than pageSize - loadSlack items, which is
   * fewer than 15 with the defaults. The field is static and public, so a change affects every
   * instance.
   */
  public static int loadSlack = 5;
  private ListRefreshHandler handler2 = null;
  private int pageSize = 20;
  
  public ListCallback() {}
  
  public ListCallback(ListRefreshHandler handler)
  {
    this.handler2 = handler;
  }
  
  public ListCallback(ListRefreshHandler handler, FragmentManager fragmentManager)
  {
    super(fragmentManager);
    this.handler2 = handler;
  }
  
  private void notifyErrorListeners(ErrorBean errorBean)
  {
    if (this.handler2 != null)
    {
      this.handler2.obtainMessage(7).sendToTarget();
      // Error code 20401 gets message 8 instead of 6; both carry the error text.
      if (errorBean.getError_code() == 20401) {
        this.handler2.obtainMessage(8, errorBean.getError()).sendToTarget();
      } else {
        this.handler2.obtainMessage(6, errorBean.getError()).sendToTarget();
      }
    }
  }
  
  private void onApiError(APIException exception)
  {
    if (this.handler2 != null)
    {
      this.handler2.obtainMessage(7).sendToTarget();
      this.handler2.obtainMessage(6, exception.getErrorType()).sendToTarget();
    }
  }
  
  public void onDataLoaded(ArrayList<T> list)
  {
    if (this.handler2 != null)
    {
      this.handler2.obtainMessage(7).sendToTarget();
      ArrayList mergedList;
      if (this.handler2.dataList != null) {
        // Cloning leaves the handler's own list untouched here; the merged copy replaces it once
        // message 1 is handled on the handler's looper.
        mergedList = (ArrayList)this.handler2.dataList.clone();
      } else {
        mergedList = new ArrayList();
      }
      // During a refresh the old items are dropped, so the new page replaces the list instead of
      // extending it.
      if (this.handler2.refreshing) {
        mergedList.clear();
      }
      mergedList.addAll(list);
      this.handler2.obtainMessage(1, mergedList).sendToTarget();
      // For example, 12 items with pageSize 20 and loadSlack 5 gives 12 < 15, so 21 is posted; a
      // page of 15 or more items posts nothing further.
      if (list.size() < this.pageSize - loadSlack)
      {
        this.handler2.obtainMessage(21).sendToTarget();
        // 22 is posted only while loading more, never during a refresh.
        if (!this.handler2.refreshing) {
          this.handler2.obtainMessage(22).sendToTarget();
        }
      }
    }
  }
  
  @Override
  public void onDataParsed(int code, T data) {}
  
  @Override
  public void onError(APIException exception) {}
  
  @Override
  public void onErrorReceived(APIException exception)
  {
    onApiError(exception);
  }
  
  @Override
  public void onListParsed(int code, ArrayList<T> list) {}
  
  @Override
  public void onListSuccess(int code, ArrayList<T> list)
  {
    onDataLoaded(list);
  }
  
  @Override
  public void onServerError(ErrorBean errorBean) {}
  
  @Override
  public void onServerErrorReceived(ErrorBean errorBean)
  {
    notifyErrorListeners(errorBean);
  }
  
  @Override
  public void onSuccess(int code, T data) {}
}
