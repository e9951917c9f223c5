/*
 * Finds matches on a square int board holding piece types, UNIVERSAL for a wildcard and UNUSED for
 * blocked cells. calc turns a board into group numbers: testLine run-length encodes each row and
 * column and folds wildcards into nearby runs, and each run of three or more gets a group id, with
 * crossing runs sharing one. getMove swaps each adjacent pair allowed by a mask on a copy of the
 * board and records the swaps after which calc finds any group. All work arrays are allocated once
 * and reused, so testLine results and temp grids are overwritten by the next call.
 */
package com.dorredex.montezuma2.idreamsky;

public class Match3Solution {
   public static final int UNIVERSAL = 100;
   public static final int UNUSED = 101;

   private int SIZE_AREA;

   private int[][] calcTemp;
   private int[] calcData;

   private int[][] getMoveTemp;

   private int[][] getMoveRes;

   private int[] testLineRet;
   private int[] testLineType;
   private int[] testLineRet2;
   private int[] testLineRes;

   /**
    * size is the board width and height; every board and mask passed in must be at least size by
    * size.
    */
   public Match3Solution(int size) {
      SIZE_AREA = size;
      calcTemp = new int[SIZE_AREA][SIZE_AREA];
      calcData = new int[SIZE_AREA];

      getMoveTemp = new int[SIZE_AREA][SIZE_AREA];

      getMoveRes = new int[SIZE_AREA * SIZE_AREA][13];

      testLineRet = new int[SIZE_AREA];
      testLineType = new int[SIZE_AREA];
      testLineRet2 = new int[SIZE_AREA];
      testLineRes = new int[SIZE_AREA];
   }

   /**
    * Overwrites area in place: each cell becomes 0 or the id of its match group, ids counting up
    * from 1.
    */
   public void calc(int[][] area) {
      int[] data = calcData;
      int[][] ret = calcTemp;
      clearArray(ret);

      // Calculate the groups

      int n;
      int l;
      int i, j, k;
      int group = 1;
      int[] temp;

      // Calculating lines on the x-axis
      for(i = 0; i < SIZE_AREA; i++) {
         for(j = 0; j < SIZE_AREA; j++) {
            // UNUSED cells become -1, which testLine keeps as a length-1 run that nothing joins.
            if(area[i][j] == UNUSED) {
               data[j] = -1;
            }
            else {
               data[j] = area[i][j];
            }
         }

         temp = testLine(data);
         n = 0;
         k = 0;
         // Entries of temp are run lengths adding up to SIZE_AREA, so n tracks the first cell of
         // each run; the list ends at -1, or at the array end when every slot is used.
         while(temp[k] >= 0) {
            if(temp[k] >= 3) {
               l = temp[k];

               for(int i1 = 0; i1 < l; i1++) {
                  if(ret[i][i1 + n] != 0) {
                     int gr = ret[i][i1 + n];
                     for(j = 0; j < l; j++) {
                        ret[i][j + n] = gr;
                     }
                     group--;
                     break;
                  }
                  else {
                     ret[i][i1 + n] = group;
                  }
               }
               n += l;
               group++;
            }
            else {
               n += temp[k];
            }
            k++;
            if(k >= temp.length) {
               break;
            }
         }
      }

      // Calculating lines on the y-axis
      for(i = 0; i < SIZE_AREA; i++) {
         for(j = 0; j < SIZE_AREA; j++) {
            if(area[j][i] == UNUSED) {
               data[j] = -1;
            }
            else {
               data[j] = area[j][i];
            }
         }

         temp = testLine(data);
         n = 0;
         k = 0;
         while(temp[k] >= 0) {
            if(temp[k] >= 3) {
               l = temp[k];

               // A vertical run crossing an already labelled cell adopts that label and gives its
               // new id back. Example: row 2 columns 0-2 hold group 1 and column 2 rows 0-2 is a
               // run; rows 0 and 1 get 2, row 2 is found as 1, the run is rewritten to 1 and the
               // counter returns to 2.
               for(int i1 = 0; i1 < l; i1++) {
                  if(ret[i1 + n][i] != 0) {
                     int gr = ret[i1 + n][i];
                     for(j = 0; j < l; j++) {
                        ret[j + n][i] = gr;
                     }
                     group--;
                     break;
                  }
                  else {
                     ret[i1 + n][i] = group;
                  }
               }
               n += l;
               group++;
            }
            else {
               n += temp[k];
            }
            k++;
            if(k >= temp.length) {
               break;
            }
         }
      }

      // The result replaces the input, so a caller that still needs the board must pass a copy, as
      // getMove does.
      copyArray(ret, area);
   }

   private void clearArray(int[][] src) {
      int i, j;
      int l = SIZE_AREA;

      for(i = 0; i < l; i++) {
         for(j = 0; j < l; j++) {
            src[i][j] = 0;
         }
      }
   }

   private void copyArray(int[][] src, int[][] dst) {
      int i, j;
      int l = SIZE_AREA;

      for(i = 0; i < l; i++) {
         for(j = 0; j < l; j++) {
            dst[i][j] = src[i][j];
         }
      }
   }

   private boolean isComplete(int[][] area) {
      int i, j;
      int l = SIZE_AREA;

      for(i = 0; i < l; i++) {
         for(j = 0; j < l; j++) {
            // Any positive cell means calc found at least one group.
            if(area[i][j] > 0) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Each swap found fills one row of res: [row, column, 0] swaps a cell with its right neighbour,
    * [row, column, 1] with the cell below. Unfilled rows keep -1 in column 0, the search stops
    * once res is full, and a cell whose mask is -1 is never swapped.
    */
   public void getMove(int[][] area, int[][] mask, int[][] res) {
      int ptr = 0;
      int[][] tmp = getMoveTemp;
      clearArray(tmp);

      int i, j;
      int l = res.length;
      for(i = 0; i < l; i++) {
         res[i][0] = -1;
      }

      int s = SIZE_AREA - 1;

      for(i = 0; i < SIZE_AREA; i++) {
         for(j = 0; j < s; j++) {
            if(mask[i][j] != -1 && mask[i][j + 1] != -1) {
               copyArray(area, tmp);

               int t = tmp[i][j];
               tmp[i][j] = tmp[i][j + 1];
               tmp[i][j + 1] = t;

               // Each candidate costs a board copy and a full calc, about 2 * size * (size - 1)
               // runs per call.
               calc(tmp);
               if(isComplete(tmp)) {
                  res[ptr][0] = i;
                  res[ptr][1] = j; // Exchange y-(j) and y-(j + 1)
                  res[ptr][2] = 0; // 0-X : 1-Y
                  ptr++;
                  if(ptr >= res.length) {
                     return;
                  }
               }
            }
         }
      }

      for(i = 0; i < SIZE_AREA; i++) {
         for(j = 0; j < s; j++) {
            if(mask[j][i] != -1 && mask[j + 1][i] != -1) {
               copyArray(area, tmp);

               int t = tmp[j][i];
               tmp[j][i] = tmp[j + 1][i];
               tmp[j + 1][i] = t;

               calc(tmp);
               if(isComplete(tmp)) {
                  res[ptr][0] = j;
                  res[ptr][1] = i; // Exchange x-(j) and x-(j + 1)
                  res[ptr][2] = 1; // 0-X : 1-Y
                  ptr++;
                  if(ptr >= res.length) {
                     return;
                  }
               }
            }
         }
      }
   }

   /**
    * Run-length encodes one line: same-type cells form one run, while each -1 cell and each
    * UNIVERSAL cell is its own length-1 run.
    */
   private int[] testLine(int[] line) {
      int[] ret = testLineRet;
      int[] type = testLineType;
      int retN = -1;
      int last = 255;

      for(int i = 0; i < line.length; i++) {
         if(line[i] == -1) {
            retN++;
            ret[retN] = 1;
            type[retN] = UNUSED;
            // Resetting last makes the cell after a blocked one always start a new run.
            last = 255;
         }
         else if(line[i] == UNIVERSAL) {
            retN++;
            ret[retN] = 1;
            type[retN] = UNIVERSAL;
            last = line[i];
         }
         else {
            if(line[i] != last) {
               retN++;
               ret[retN] = 1;
               last = line[i];
               type[retN] = last;
            }
            else {
               ret[retN]++;
            }
         }
      }
      retN++;

      // Search universal groups

      int i;
      int[] ret2 = testLineRet2;
      int ptr = 0;

      i = 0;
      // Folds each wildcard into a neighbouring run, keeping the total length. Example: A A U A
      // gives runs 2, 1, 1 and, with A on both sides, one run of 4; A A U B B B gives 2 then 4,
      // since the longer right run wins.
      while(i < retN) {
         if(type[i] == UNIVERSAL) {
            int typeL = -1;
            int typeR = -1;
            int countL = 0;
            int countR = 0;

            if(i > 0 && type[i - 1] < UNIVERSAL) {
               typeL = type[i - 1];
               if(ret[i - 1] > 1) {
                  countL = ret[i - 1];
               }
            }

            if(i < retN - 1 && type[i + 1] < UNIVERSAL) {
               typeR = type[i + 1];
               if(ret[i + 1] > 1) {
                  countR = ret[i + 1];
               }
            }

            // Marking the joined neighbours UNIVERSAL stops a following wildcard from claiming the
            // right run again.
            if(typeL == typeR && typeL != -1) {
               ret2[ptr - 1] = ret[i - 1] + ret[i + 1] + 1;
               type[i - 1] = UNIVERSAL;
               type[i + 1] = UNIVERSAL;
               i += 2;
               continue;
            }
            else if(typeL >= 0 && countL > countR) {
               ret2[ptr - 1]++;
            }
            else if(!(typeR >= 0 && countR > 1)) {
               ret2[ptr] = ret[i];
               ptr++;
            }
            else {
               ret2[ptr] = ret[i + 1] + 1;
               type[i + 1] = UNIVERSAL;
               ptr++;
               i += 2;
               continue;
            }
         }
         else {
            ret2[ptr] = ret[i];
            ptr++;
         }

         i++;
      }

      int[] res = testLineRes;

      for(i = 0; i < ptr; i++) {
         res[i] = ret2[i];
      }

      if(ptr < res.length) {
         res[ptr] = -1;
      }

      return res;
   }
}
