/*
 * Holder for the message query values that CommonApi.getMessages reads. count has no setter here
 * and keeps its default of 0, so getMessages leaves the count key out.
 */
package com.renvozo.meipaimv.api;

public class MessageQuery
{
  private int count;
  private long maxId;
  private int page;
  private String type;
  
  public int getCount()
  {
    return this.count;
  }
  
  public long getMaxId()
  {
    return this.maxId;
  }
  
  public int getPage()
  {
    return this.page;
  }
  
  public String getType()
  {
    return this.type;
  }
  
  public void setMaxId(long maxId)
  {
    this.maxId = maxId;
  }
  
  public void setPage(int page)
  {
    this.page = page;
  }
  
  public void setType(String type)
  {
    this.type = type;
  }
}
