/*
 * An immutable value pairing a navigation history list with the index of the current entry. The
 * constructor enforces that the index is -1 for an empty list and otherwise lies inside the list.
 * equals, hashCode and toString cover both fields.
 */
package unnamed;

import java.util.List;

public final class NavigationEventHistory {
   public final List mergedHistory;
   public final int currentIndex;

   public NavigationEventHistory(int currentIndex, List mergedHistory) {
      super();
      this.mergedHistory = mergedHistory;
      this.currentIndex = currentIndex;
      // Index -1 with an empty list passes. Index 0 with an empty list throws, reporting bounds
      // 0..-1. Index 3 with three entries throws with bounds 0..2, and index -1 with a non-empty
      // list also throws.
      if (!mergedHistory.isEmpty() || currentIndex != -1) {
         if (!mergedHistory.isEmpty()) {
            if (currentIndex >= 0 && currentIndex < mergedHistory.size()) {
               return;
            }
         }

         String message = "Invalid 'NavigationEventHistory' state:  'currentIndex' must be within the bounds of 'mergedHistory' (or -1 if empty). Received: currentIndex = '"
               + currentIndex + "', bounds = '" + new IntRange(0, mergedHistory.size() - 1, 1) + "'.";
         throw new IllegalArgumentException(message);
      }
   }

   public NavigationEventHistory() {
      // The empty default uses -1, the only index valid for an empty list.
      this(-1, EmptyList.INSTANCE);
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (other != null) {
         // An exact class match is required, so a subclass instance never equals this one.
         if (NavigationEventHistory.class == other.getClass()) {
            NavigationEventHistory history = (NavigationEventHistory)other;
            if (this.currentIndex != history.currentIndex) {
               return false;
            }
            if (!SafeParcelWriter.equal(this.mergedHistory, history.mergedHistory)) {
               return false;
            }
            return true;
         }
      }
      return false;
   }

   @Override
   public final int hashCode() {
      // Index 1 with a list hash of 10 gives 41.
      return this.currentIndex * 31 + this.mergedHistory.hashCode();
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("NavigationEventHistory(currentIndex=");
      builder.append(this.currentIndex);
      builder.append(", mergedHistory=");
      builder.append(this.mergedHistory);
      builder.append(')');
      return builder.toString();
   }
}
