/*
 * Keeps a paged list of search results for display, with one shared loading item that may sit at
 * the end of the list while more pages can follow. addListOfResults treats a page of at least
 * NUM_PER_PAGE items as a sign that more exist: it adds the loading item to an empty list, puts
 * the new results before it and raises the page counter. A short or null page removes a trailing
 * loading item. clear empties the list and resets the page to 1.
 */
package com.syrino.android.models.data;

import com.syrino.android.models.json.data.SearchResultData;

import java.util.ArrayList;
import java.util.List;

public class SearchEntity
{
  public static final int NUM_PER_PAGE = 10;

  private int page;
  /**
   * One instance is reused, so a later page finds and keeps the same marker object.
   */
  private SearchResult loadingResult = new SearchResult(SearchResult.TYPE_LOADING);
  private List<SearchResult> results;

  public SearchEntity()
  {
    results = new ArrayList<>();
    page = 1;
  }

  public int getSize()
  {
    return results.size();
  }

  public SearchResult getSearchResult(int index)
  {
    return results.get(index);
  }

  public void clear()
  {
    results.clear();
    page = 1;
  }

  public int getPage()
  {
    return page;
  }

  public void addListOfResults(List<SearchResultData> data)
  {
    // For example, 10 items give true and 9 give false.
    boolean hasMore = data != null
        && data.size() >= NUM_PER_PAGE;

    // The loading item is only added to an empty list; on later full pages it is already at the
    // end.
    if (hasMore && results.isEmpty())
    {
      results.add(loadingResult);
    }

    // A short or null page means the end was reached, so a trailing loading marker is removed.
    if (!hasMore && !results.isEmpty() && results.get(results.size() - 1)
        .getType() == SearchResult.TYPE_LOADING)
    {
      results.remove(results.size() - 1);
    }

    // A null page still removes the loading item above before returning.
    if (data == null)
    {
      return;
    }

    for (SearchResultData result : data)
    {
      SearchResult v = new SearchResult(result);
      if (hasMore)
      {
        // Keep the loading item at the end of the list
        results.add(results.size() - 1, v);
      }
      else
      {
        results.add(v);
      }
    }

    // For example, a first full page of 10 moves the page from 1 to 2; a short page leaves it
    // unchanged.
    if (hasMore)
    {
      page++;
    }
  }

  /**
   * Returns the live list itself, so changes made by a caller alter this entity.
   */
  public List<SearchResult> getResults()
  {
    return results;
  }
}
