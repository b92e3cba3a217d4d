/*
 * Ranks candidate activities by how often and how recently their package appears in the history,
 * then sorts the list in place using the elements' own ordering. onListsChanged rebuilds a
 * package-to-entry map, zeroes every weight, adds decaying record weights into matching entries,
 * then sorts.
 */
package com.mivorio.dev315366.app339868;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class AppRanker
  implements ListsChangeListener
{
  final ChooserHistoryModel model;
  /**
   * Keyed by package name. If two activities share a package, the later one replaces the earlier,
   * so only the later one collects history weight.
   */
  private final Map packageMap;

  private AppRanker(ChooserHistoryModel model)
  {
    this.model = model;
    this.packageMap = new HashMap();
  }

  AppRanker(ChooserHistoryModel model, byte ignored)
  {
    this(model);
  }

  @Override
  public final void onListsChanged(List activities, List historicalRecords)
  {
    Map map = this.packageMap;
    map.clear();
    int size = activities.size();
    for (int j = 0; j < size; j++)
    {
      WeightedResolveInfo resolveInfo = (WeightedResolveInfo)activities.get(j);
      resolveInfo.weight = 0.0F;
      map.put(resolveInfo.resolveInfo.activityInfo.packageName, resolveInfo);
    }
    // Newer records count more; each older matching record is weighted 5% less
    float factor = 1.0F;
    for (int k = historicalRecords.size() - 1; k >= 0; k--)
    {
      ActivityTimeWeight record = (ActivityTimeWeight)historicalRecords.get(k);
      WeightedResolveInfo resolveInfo = (WeightedResolveInfo)map.get(record.activity.getPackageName());
      if (resolveInfo != null)
      {
        float weight = resolveInfo.weight;
        resolveInfo.weight = (weight + factor * record.weight);
        // Example with records A, B, A (newest last), each of weight 1: A gets 1.0, B gets 0.95,
        // then A gets another 0.9025, so A totals 1.9025.
        factor *= 0.95F;
      }
    }
    Collections.sort(activities);
  }
}
