/*
 * Finds match-three runs on a square board and lists the neighbouring swaps that would create one.
 * calc run-length encodes each row and then each column through testLine. It stamps every run of
 * three or more with a group id in calcTemp, then copies those ids back over the board, so
 * afterwards 0 means unmatched. getMove copies the board into getMoveTemp, tries each adjacent
 * swap, runs calc on the copy and keeps the swap if isComplete finds any id. Both methods reuse
 * buffers allocated once by the constructor, so each call overwrites the scratch contents of the
 * previous one.
 */
package com.dorredex.montezuma2.idreamsky;

public class Z_base_ZuMa_Match3Solution
{
	/**
	 * In testLine a UNIVERSAL cell is folded into a neighbouring run, while UNUSED cells become -1
	 * gaps that split runs.
	 */
	public static final int UNIVERSAL = 100;
	public static final int UNUSED = 101;
	
	private int SIZE_AREA;
	
	private int[][] calcTemp;
	private int[][] getMoveTemp;
	private int[][] getMoveRes;
	
	public Z_base_ZuMa_Match3Solution(int size)
	{
		SIZE_AREA = size;
		
		calcTemp = new int[SIZE_AREA][SIZE_AREA];
		getMoveTemp = new int[SIZE_AREA][SIZE_AREA];
		getMoveRes = new int[SIZE_AREA * SIZE_AREA][13];
	}
	
	/**
	 * Replaces area in place with match ids: 0 for unmatched cells, otherwise an id starting at 1
	 * that keeps growing across both passes. Example: a row 1,1,1,2 gives runs 3,1, so its first
	 * three cells get id 1 and the fourth stays 0.
	 */
	public void calc(int[][] area)
	{
		int[] data = new int[SIZE_AREA];
		int[] temp;
		int n;
		int gr;
		int len;
		int l;
		int group = 1;
		int[][] ret = calcTemp;
		
		clearArray(ret);
		
		for (int i = 0; i < SIZE_AREA; i++)
		{
			for (int j = 0; j < SIZE_AREA; j++)
			{
				if (area[i][j] == UNUSED)
					data[j] = -1;
				else
					data[j] = area[i][j];
			}
			
			temp = testLine(data);
			
			n = 0;
			l = 0;
			
			do
			{
				if (temp[l] >= 3)
				{
					len = temp[l];
					
					for (int q = 0; q < len; q++)
					{
						// This can only happen in the column pass, because the rows fill disjoint
						// cells. A column run that crosses a row match takes that match's id for
						// all its cells, and the decrement cancels the increment below, so no new
						// id is spent.
						if (ret[i][n + q] != 0)
						{
							gr = ret[i][n + q];
							
							for (int z = 0; z < len; z++)
								ret[i][n + z] = gr;
							
							group--;
							break;
						}
						
						ret[i][n + q] = group;
					}
					
					n += len;
					group++;
				}
				else
				{
					n += temp[l];
				}
				
				l++;
			}
			while (l < temp.length);
		}
		
		for (int i = 0; i < SIZE_AREA; i++)
		{
			for (int j = 0; j < SIZE_AREA; j++)
			{
				if (area[j][i] == UNUSED)
					data[j] = -1;
				else
					data[j] = area[j][i];
			}
			
			temp = testLine(data);
			
			n = 0;
			l = 0;
			
			do
			{
				if (temp[l] >= 3)
				{
					len = temp[l];
					
					for (int q = 0; q < len; q++)
					{
						if (ret[n + q][i] != 0)
						{
							gr = ret[n + q][i];
							
							for (int z = 0; z < len; z++)
								ret[n + z][i] = gr;
							
							group--;
							break;
						}
						
						ret[n + q][i] = group;
					}
					
					n += len;
					group++;
				}
				else
				{
					n += temp[l];
				}
				
				l++;
			}
			while (l < temp.length);
		}
		
		// The colours are lost here, so callers that still need them must pass a copy, as getMove
		// does.
		copyArray(ret, area);
	}
	
	private void clearArray(int[][] src)
	{
		int l = SIZE_AREA;
		
		for (int i = 0; i < l; i++)
			for (int j = 0; j < l; j++)
				src[i][j] = 0;
	}
	
	private void copyArray(int[][] src, int[][] dst)
	{
		int l = SIZE_AREA;
		
		for (int i = 0; i < l; i++)
			for (int j = 0; j < l; j++)
				dst[i][j] = src[i][j];
	}
	
	/**
	 * True when calc left any positive id, meaning the board holds at least one match.
	 */
	private boolean isComplete(int[][] area)
	{
		int l = SIZE_AREA;
		
		for (int i = 0; i < l; i++)
			for (int j = 0; j < l; j++)
				if (area[i][j] > 0) return true;
		
		return false;
	}
	
	/**
	 * Each hit is stored as row, column and direction: 0 for a swap with the right neighbour, 1
	 * for a swap with the cell below. Pairs touching a mask cell of -1 are never tried.
	 */
	public void getMove(int[][] area, int[][] mask, int[][] res)
	{
		int[][] tmp = getMoveTemp;
		int ptr;
		int t;
		
		ptr = 0;
		clearArray(tmp);
		
		// Every slot is marked empty first, so a reader can stop at the first row whose column 0
		// is -1.
		for (int i = 0, l = res.length; i < l; i++)
			res[i][0] = -1;
		
		int s = SIZE_AREA - 1;
		
		for (int i = 0; i < SIZE_AREA; i++)
		{
			for (int j = 0; j < s; j++)
			{
				if (mask[i][j] == -1 || mask[i][j + 1] == -1) continue;
			
				// The untouched board is recopied before each trial because calc replaced the
				// previous copy's colours with ids.
				copyArray(area, tmp);
				
				t = tmp[i][j];
				tmp[i][j] = tmp[i][j + 1];
				tmp[i][j + 1] = t;
				
				calc(tmp);
				
				if (isComplete(tmp))
				{
					res[ptr][0] = i;
					res[ptr][1] = j;
					res[ptr][2] = 0;		// h
					ptr++;
					
					// tmp.length equals SIZE_AREA, so at most SIZE_AREA moves are recorded.
					if (ptr >= tmp.length) return;
				}
			}
		}
		
		for (int i = 0; i < SIZE_AREA; i++)
		{
			for (int j = 0; j < s; j++)
			{
				if (mask[j][i] == -1 || mask[j + 1][i] == -1) continue;
			
				copyArray(area, tmp);
				
				t = tmp[j][i];
				tmp[j][i] = tmp[j + 1][i];
				tmp[j + 1][i] = t;
				
				calc(tmp);
				
				if (isComplete(tmp))
				{
					res[ptr][0] = j;
					res[ptr][1] = i;
					res[ptr][2] = 1;		// v
					ptr++;
					
					if (ptr >= tmp.length) return;
				}
			}
		}
	}
	
	/**
	 * Returns run lengths in order, summing to line.length. The first loop gives every -1 and
	 * every UNIVERSAL cell its own run of 1. The second loop folds each UNIVERSAL run into a
	 * neighbour: both sides if they share a colour, else a left run longer than the right, else a
	 * right run longer than 1, else it stays alone. Example: 2,2,UNIVERSAL,2 becomes runs 2,1,1
	 * and then one run of 4.
	 */
	private int[] testLine(int[] line)
	{
		int[] ret = new int[line.length];
		int[] type = new int[line.length];
		
		int retN = -1;
		// 0xff marks that there is no previous colour, so the cell after a gap opens a new run.
		int last = 0xff;
		
		for (int i = 0; i < line.length; i++)
		{
			if (line[i] == -1)
			{
				retN++;
				ret[retN] = 1;
				type[retN] = -1;
				last = 0xff;
			}
			else if (line[i] == UNIVERSAL)
			{
				retN++;
				ret[retN] = 1;
				type[retN] = UNIVERSAL;
				last = line[i];
			}
			else if (line[i] != last)
			{
				retN++;
				ret[retN] = 1;
				last = line[i];
				type[retN] = last;
			}
			else
			{
				ret[retN]++;
			}
		}
		
		retN++;
		
		int[] ret2 = new int[retN];
		int ptr = 0;
		
		for (int i = 0; i < retN; i++)
		{
			if (type[i] == UNIVERSAL)
			{
				int typeL = -1;
				int typeR = -1;
				int countL = 0;
				int countR = 0;
				
				// countL and countR stay 0 for neighbours of length 1, so a single cell cannot win
				// the left-or-right choice.
				if (i > 0 && type[i - 1] < UNIVERSAL)
				{
					typeL = type[i - 1];
					if (ret[i - 1] > 1) countL = ret[i - 1];
				}
				if (i < retN - 1 && type[i + 1] < UNIVERSAL)
				{
					typeR = type[i + 1];
					if (ret[i + 1] > 1) countR = ret[i + 1];
				}
				
				if (typeL == typeR && typeL != -1)
				{
					ret2[ptr - 1] = ret[i - 1] + ret[i + 1] + 1;
					// Marking the right neighbour UNIVERSAL keeps a UNIVERSAL right after it from
					// merging into that run again.
					type[i - 1] = UNIVERSAL;
					type[i + 1] = UNIVERSAL;
					i++;
				}
				else
				if (typeL >= 0 && countL > countR)
				{
					ret2[ptr - 1]++;
				}
				else
				if (typeR >= 0 && countR > 1)
				{
					// begin new
					ret2[ptr] = ret[i + 1] + 1;
					type[i + 1] = UNIVERSAL;
					ptr++;
					i++;
				}
				else
				{
					// begin new
					ret2[ptr] = ret[i];
					ptr++;
				}
			}
			else
			{
				ret2[ptr] = ret[i];
				ptr++;
			}
		}
		
		int[] res = new int[ptr];
		
		for (int i = 0; i < ptr; i++)
			res[i] = ret2[i];
		
		return res;
	}
}
