/*
 * Wraps another ProcedureArgumentVisitor and carries pagination from rows to later arguments. For
 * each row it finds the deepest configured level that still has pages and records that level with
 * its next offset or page number. Later argument visits write that value into the argument through
 * QueryUtil.setNextPage before delegating. Levels come from the
 * PaginationDepthToPaginationObjectInfoMap setting and page sizes from
 * PaginationDepthToPageSizesMap. The row's depth-suffixed hasNextPage, totalCount, totalPages and
 * currentPage values decide whether more pages exist.
 */
package DalveVo;

import java.util.ArrayList;
import java.util.Hashtable;

public class PaginationBatcher implements ProcedureArgumentVisitor {
   private final ProcedureArgumentVisitor delegate;
   /**
    * Depth and next offset of the last recorded page. Only recordPage changes them, and it runs
    * only for a depth above lastDepth, so lastDepth never decreases.
    */
   private int lastDepth = 0;
   private int lastOffset = 0;

   public PaginationBatcher(ProcedureArgumentVisitor delegate) {
      this.delegate = delegate;
   }

   @Override
   public void visit(ProcedureArgument argument) throws MetadataException {
      // Zero means no page has been recorded, so the argument passes through unchanged.
      if (this.lastDepth > 0) {
         QueryUtil.setNextPage(argument, MapUtil.intToString(this.lastOffset), this.lastDepth);
      }

      this.delegate.visit(argument);
   }

   @Override
   public void visitRow(SessionContext context) throws MetadataException {
      this.applyPagination(context, context.getCurrentItem());
      this.delegate.visitRow(context);
   }

   private void applyPagination(SessionContext context, ConnectionInfo info) throws MetadataException {
      Settings settings = SettingsParser.getSettings(context);
      Hashtable objectInfoMap = (Hashtable)SettingsParser.get(settings, "PaginationDepthToPaginationObjectInfoMap");
      if (objectInfoMap != null) {
         // Depth values present on the row force those levels; otherwise every configured level is
         // tested.
         String[] depthKeys = info.findNames("*Pagination_Depth");
         if (depthKeys.length <= 0) {
            ArrayList depths = new ArrayList(objectInfoMap.keySet());
            MapUtil.sort(depths, null);

            // Deepest level first; stop at the first level that still has pages.
            for(int i = depths.size() - 1; i >= 0; --i) {
               if (this.tryPage((Integer)depths.get(i), info, settings, objectInfoMap, false)) {
                  break;
               }
            }
         } else {
            for (String key : depthKeys) {
               String depth = info.getValue(key);
               if (!MapUtil.isEmpty(depth)) {
                  // Empty values are skipped. 0 is the fallback given to toInt, and a depth of 0
                  // never exceeds lastDepth, so nothing is recorded for it.
                  this.tryPage(MapUtil.toInt(depth, 0), info, settings, objectInfoMap, true);
               }
            }
         }

      }
   }

   private boolean tryPage(int depth, ConnectionInfo info, Settings settings, Hashtable<Integer, PaginationInfo> objectInfoMap, boolean forced) throws MetadataException {
      // A level no deeper than the recorded one counts as handled, which also ends the search in
      // applyPagination.
      if (depth <= this.lastDepth) {
         return true;
      } else {
         PaginationInfo pagination = objectInfoMap.get(depth);
         if (pagination == null) {
            return false;
         } else if (forced) {
            int[] pageArgs = this.computePageArgs(settings, pagination, depth);
            if (pageArgs != null) {
               this.recordPage(depth, pageArgs[0]);
               return true;
            } else {
               return false;
            }
         } else {
            // hasNextPage decides alone when it is present. totalCount is consulted only without
            // it, and totalPages only without both.
            String hasNextPage = this.lookupArgument(info, "hasNextPage", depth);
            if (hasNextPage != null) {
               if (MapUtil.toBoolean(hasNextPage, false)) {
                  int[] pageArgs = this.computePageArgs(settings, pagination, depth);
                  if (pageArgs != null) {
                     this.recordPage(depth, pageArgs[0]);
                     return true;
                  }
               }

               return false;
            } else {
               String totalCountText = this.lookupArgument(info, "totalCount", depth);
               if (!MapUtil.isEmpty(totalCountText)) {
                  int totalCount = MapUtil.toInt(totalCountText, 0);
                  int[] pageArgs = this.computePageArgs(settings, pagination, depth);
                  // pageArgs[2] is the item count after this page. Example: offset form, page size
                  // 50 and current offset 100 give {150, 3, 150}; with totalCount 160, 150 < 160,
                  // so offset 150 is recorded.
                  if (pageArgs != null && pageArgs[2] < totalCount) {
                     this.recordPage(depth, pageArgs[0]);
                     return true;
                  } else {
                     return false;
                  }
               } else {
                  String totalPagesText = this.lookupArgument(info, "totalPages", depth);
                  if (!MapUtil.isEmpty(totalPagesText)) {
                     int totalPages = MapUtil.toInt(totalPagesText, 0);
                     int[] pageArgs = this.computePageArgs(settings, pagination, depth);
                     if (pageArgs != null) {
                        String currentPageText = this.lookupArgument(info, "currentPage", depth);
                        int currentPage = !MapUtil.isEmpty(currentPageText) ? MapUtil.toInt(currentPageText, 0) : pageArgs[1];
                        if (currentPage < totalPages) {
                           this.recordPage(depth, pageArgs[0]);
                           return true;
                        }
                     }

                     return false;
                  } else {
                     return false;
                  }
               }
            }
         }
      }
   }

   private String lookupArgument(ConnectionInfo info, String name, int depth) throws MetadataException {
      // Example: totalCount at depth 2 reads the totalCount_2 value.
      return info.getValue(name + "_" + depth);
   }

   private void recordPage(int depth, int offset) {
      this.lastDepth = depth;
      this.lastOffset = offset;
   }

   // Returns {next offset, current page, items read so far}, or null when the level is not paged.
   private int[] computePageArgs(Settings settings, PaginationInfo pagination, int depth) throws MetadataException {
      Hashtable pageSizes = (Hashtable)SettingsParser.get(settings, "PaginationDepthToPageSizesMap");
      if (pageSizes == null) {
         return null;
      } else {
         Integer pageSize = (Integer)pageSizes.get(depth);
         if (pageSize != null && pageSize > 0) {
            // The stored offset for this depth wins. Without one, offsetArgumentDefaultValue is
            // used, and that falls back to 0.
            String currentValue = (String)QueryUtil.getPageOffsets(settings).get(depth);
            String defaultText = pagination.getArgument("offsetArgumentDefaultValue");
            int defaultOffset = MapUtil.toInt(defaultText, 0);
            int current = MapUtil.toInt(currentValue, defaultOffset);
            String offsetPath = pagination.getArgument("offsetArgumentPath");
            String[] pathParts = MapUtil.splitPath(offsetPath, true, '/');
            // Only the last segment of offsetArgumentPath picks the mode.
            String argumentName = pathParts[pathParts.length - 1];
            if (MapUtil.equalsIgnoreCase(argumentName, "page")) {
               int nextPage = current + 1;
               // A default of 0 means pages count from 0, so 1 is added for the page number.
               // Example: default 0, current 0 and size 50 give {1, 1, 50}; default 1 and current
               // 1 give {2, 1, 50}.
               int pageBase = defaultOffset == 0 ? 1 : 0;
               return new int[]{nextPage, current + pageBase, (current + pageBase) * pageSize};
            } else if (MapUtil.contains(PaginationInfo.offsetCursorNames, argumentName, true)) {
               // Names listed in PaginationInfo.offsetCursorNames advance by one page size, and
               // the page number is the new offset divided by that size.
               int nextOffset = current + pageSize;
               return new int[]{nextOffset, nextOffset / pageSize, nextOffset};
            } else {
               return null;
            }
         } else {
            return null;
         }
      }
   }
}
