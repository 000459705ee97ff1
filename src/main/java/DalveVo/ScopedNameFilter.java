/*
 * Decides whether a name should be included while a caller walks nested scopes. Callers push a
 * name, or a name with an alias, on entering a scope and pop it on leaving, or use enter and leave
 * to count depth without adding an entry. matches compares a name with the prefix and the stacked
 * entries, and shouldInclude also accepts every name once depth reaches maxDepth. The recursion
 * mode fixes two flags: DIRECT sets allowDescendants and ALWAYS sets denyAll.
 */
package DalveVo;

import java.util.ArrayList;

import DalveVo.AbstractCatalogMetadata.RecursionMode;

public class ScopedNameFilter {
   private String prefix;
   private final int maxDepth;
   private final boolean allowDescendants;
   private final boolean denyAll;
   private int depth = 0;
   private final ArrayList<ScopedNameFilter.Entry> entries;

   public ScopedNameFilter(RecursionMode mode) {
      this(Integer.MAX_VALUE, mode);
   }

   public ScopedNameFilter(int maxDepth, RecursionMode mode) {
      this(maxDepth, isDirect(mode), isAlways(mode), new ArrayList(), null);
   }

   public ScopedNameFilter(int maxDepth, ScopedNameFilter other) {
      // A copy keeps the prefix and flags but gets its own list of entries, so pushes on the copy
      // leave the original alone; its depth starts again at 0.
      this(maxDepth, other.allowDescendants, other.denyAll, (ArrayList)other.entries.clone(), other.prefix);
   }

   private ScopedNameFilter(int maxDepth, boolean allowDescendants, boolean denyAll, ArrayList<ScopedNameFilter.Entry> entries, String prefix) {
      this.maxDepth = maxDepth;
      this.allowDescendants = allowDescendants;
      this.denyAll = denyAll;
      this.entries = entries;
      this.prefix = prefix;
   }

   private static boolean isDirect(RecursionMode mode) {
      return mode == RecursionMode.DIRECT;
   }

   private static boolean isAlways(RecursionMode mode) {
      return mode == RecursionMode.ALWAYS;
   }

   public void setPrefix(String prefix) {
      this.prefix = prefix;
   }

   public void push(String name) {
      ++this.depth;
      this.entries.add(new ScopedNameFilter.Entry(name, null));
   }

   public void pushPair(String name, String alias) {
      ++this.depth;
      this.entries.add(new ScopedNameFilter.Entry(name, alias));
   }

   public void pop() {
      --this.depth;
      // Calling pop with no entries removes index -1 and throws.
      this.entries.remove(this.entries.size() - 1);
   }

   public void enter() {
      ++this.depth;
   }

   public void leave() {
      --this.depth;
   }

   public int getDepth() {
      return this.depth;
   }

   public boolean shouldInclude(String name) {
      return this.isBeyondMaxDepth() || this.matches(name);
   }

   public boolean isBeyondMaxDepth() {
      // With maxDepth 3, depth 2 gives 3 > 3, which is false, and depth 3 gives true.
      return this.depth + 1 > this.maxDepth;
   }

   public boolean matches(String name) {
      if (MapUtil.matchesName(this.prefix, name)) {
         return true;
      } else if (this.denyAll) {
         // Under denyAll only the prefix can match.
         return false;
      } else if (this.allowDescendants && this.hasAdjacentPair()) {
         return true;
      } else {
         int size = this.entries.size();

         for(int i = 0; i < size; ++i) {
            if (entryMatches(this.entries.get(i), name)) {
               if (!this.allowDescendants) {
                  return true;
               }

               // With allowDescendants, a name that matches some entry is still refused when it
               // also matches the innermost entry. For example, with entries a and b and the name
               // b: a fails, b matches and is innermost, so the result is false.
               if (entryMatches(this.entries.get(size - 1), name)) {
                  return false;
               }

               return true;
            }
         }

         return false;
      }
   }

   // true if the innermost entry matches the entry just outside it
   private boolean hasAdjacentPair() {
      int size = this.entries.size();
      if (size < 2) {
         return false;
      } else {
         ScopedNameFilter.Entry last = this.entries.get(size - 1);
         ScopedNameFilter.Entry previous = this.entries.get(size - 2);
         return entryMatches(previous, last.name) || last.alias != null && entryMatches(previous, last.alias);
      }
   }

   private static boolean entryMatches(ScopedNameFilter.Entry entry, String name) {
      return MapUtil.matchesName(entry.name, name) || entry.alias != null && MapUtil.matchesName(entry.alias, name);
   }

   static class Entry {
      public final String name;
      public final String alias;

      public Entry(String name, String alias) {
         this.name = name;
         this.alias = alias;
      }
   }
}
