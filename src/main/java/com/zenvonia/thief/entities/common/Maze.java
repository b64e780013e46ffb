/*
 * Generates a grid maze by randomized depth-first carving, then finds the route from the entrance
 * to the exit. Each makeMaze call rebuilds three public fields that callers read afterwards: map,
 * path and dirs. Carving runs on a border that is temporarily set to ground; the border is then
 * changed to outside, and findPath walks from the entrance to fill path. Optionally one obstacle
 * is placed on that route. getAllDir then records a shape code for every path cell in dirs.
 */
package com.zenvonia.thief.entities.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class Maze {
	public static final int MAP_GROUND = 1; // 地面代号 1
	public static final int MAP_WALL = 2; // 墙壁代号 2
	public static final int MAP_OUTSIDE = 3; // 出界代号 3
	public static final int MAP_ENTRANCE = 4; // 入口代号 4
	public static final int MAP_EXIT = 5; // 出口代号 5
	public static final int MAP_OBSTACLE = 6; // 障碍代号 6

	public static final int DIR_LR = 1;
	public static final int DIR_TB = 2;
	public static final int DIR_LT = 3;
	public static final int DIR_TR = 4;
	public static final int DIR_RB = 5;
	public static final int DIR_BL = 6;
	public static final int DIR_NONE = 7;

	/**
	 * Parallel to path: dirs.get(i) is the shape code for path.get(i).
	 */
	public List<Integer> dirs = new ArrayList<Integer>();

	public int[][] map;

	/**
	 * Adjacent cells leading from the entrance at (1, 2) to the exit.
	 */
	public Stack<KVec> path = new Stack<KVec>();

	public int[][] makeMaze(int width, int height) {
		return makeMaze(width, height, true);
	}

	/**
	 * 制造迷宫
	 * 
	 * @param width
	 *            宽度
	 * @param height
	 *            高度
	 * @param isConnected
	 *            出口和入口是否联通
	 * @return 迷宫二维数组
	 */
	public int[][] makeMaze(int width, int height, boolean isConnected) {
		// Returns null for even sizes. Carved cells sit on even indices and are two apart, so odd
		// sizes leave a wall column and row next to the border.
		if (width % 2 != 1 || height % 2 != 1) {
			return null;
		}

		path.clear();
		dirs.clear();

		// 定义迷宫的数据结构
		map = new int[width + 2][height + 2];

		// 创建迷宫的墙壁
		for (int i = 0; i < width + 2; i++) {
			for (int j = 0; j < height + 2; j++) {
				map[i][j] = MAP_WALL;
			}
		}

		// 迷宫四周暂设为地面，使生成时不会越界
		for (int i = 0; i < width + 2; i++) {
			map[i][height + 1] = MAP_GROUND;
			map[i][0] = MAP_GROUND;
		}
		for (int i = 1; i < height + 1; i++) {
			map[width + 1][i] = MAP_GROUND;
			map[0][i] = MAP_GROUND;
		}

		map[1][2] = MAP_ENTRANCE;
		map[width][height - 1] = MAP_EXIT;

		// 随机选择一个出发点
		int x = (int) (Math.random() * 1234567) % (width - 1) + 2 & 0xFFFE;
		int y = (int) (Math.random() * 1234567) % (height - 1) + 2 & 0xFFFE;

		// 开始生成迷宫
		travelMaze(map, x, y);

		// 生成迷宫外框
		for (int i = 0; i < width + 2; i++) {
			map[i][height + 1] = MAP_OUTSIDE;
			map[i][0] = MAP_OUTSIDE;
		}
		for (int i = 1; i < height + 1; i++) {
			map[width + 1][i] = MAP_OUTSIDE;
			map[0][i] = MAP_OUTSIDE;
		}

		if (!isConnected) {
			// 遍历路径
			int[][] mapFlag = new int[width + 2][height + 2];
			if (findPath(path, map, mapFlag, new KVec(1, 2))) {
				// 从路径中部向入口方向寻找可放置障碍的位置
				int i = path.size() / 2;
				while (!canPlace(map, path.get(i))) {
					if (i == 0) {
						break;
					}
					i--;
				}

				while (i != 0 && canPlace(map, path.get(i - 1))) {
					i--;
				}
				if (i == 0) {
					i = path.size() / 2;
				}
				KVec kv = path.get(i);

				// path is not recomputed, so it still includes the obstacle cell, and dirs is
				// built from it.
				map[kv.x][kv.y] = MAP_OBSTACLE;
			}
		} else {
			// 遍历路径
			int[][] mapFlag = new int[width + 2][height + 2];
			findPath(path, map, mapFlag, new KVec(1, 2));
		}

		getAllDir();
		return map;
	}

	/**
	 * Counts ground neighbours; entrance and exit cells do not count. Three neighbours (a
	 * junction) is rejected. Two neighbours are accepted only if both are vertical or both
	 * horizontal, because dirUp == dirDown means a straight corridor. Zero, one or four neighbours
	 * are accepted.
	 */
	private boolean canPlace(int[][] map, KVec pos) {
		boolean placeable = false;
		int count = 0;
		boolean dirUp = false;
		boolean dirDown = false;
		if (map[pos.x - 1][pos.y] == MAP_GROUND)
			count++;
		if (map[pos.x + 1][pos.y] == MAP_GROUND)
			count++;
		if (map[pos.x][pos.y - 1] == MAP_GROUND) {
			dirUp = true;
			count++;
		}
		if (map[pos.x][pos.y + 1] == MAP_GROUND) {
			dirDown = true;
			count++;
		}
		if (count == 3) {
		} else if (count == 2) {
			if (dirUp == dirDown) {
				placeable = true;
			}
		} else {
			placeable = true;
		}
		return placeable;
	}

	/**
	 * Depth-first search that pushes each visited cell and pops it on a dead end, so a true result
	 * leaves exactly the successful route on the stack. The exit is checked before the cell type,
	 * and only ground or entrance cells expand to their neighbours.
	 */
	private boolean findPath(Stack<KVec> path, int[][] map, int[][] mapFlag,
			KVec k) {
		path.push(k);
		mapFlag[k.x][k.y] = 1;
		if (map[k.x][k.y] == MAP_EXIT) {
			return true;
		}
		int[][] dd = { { 0, 1 }, { 1, 0 }, { 0, -1 }, { -1, 0 } };
		if (map[k.x][k.y] == MAP_GROUND || map[k.x][k.y] == MAP_ENTRANCE) {
			for (int i = 0; i < 4; i++) {
				if (mapFlag[k.x + dd[i][0]][k.y + dd[i][1]] != 1) {
					if (findPath(path, map, mapFlag, new KVec(k.x + dd[i][0],
							k.y + dd[i][1]))) {
						return true;
					}
				}
			}
		}
		path.pop();
		return false;
	}

	/**
	 * Recursive backtracker: a wall two cells away is an unvisited cell, so the wall between is
	 * opened and the search moves there.
	 */
	private void travelMaze(int[][] map, int x, int y) {

		int[][] dd = { { 0, 1 }, { 1, 0 }, { 0, -1 }, { -1, 0 } };

		// 随机生成移动顺序
		for (int i = 0; i < 4; i++) {
			int s = (int) (Math.random() * 100) % 4;
			int t = dd[i][0];
			dd[i][0] = dd[s][0];
			dd[s][0] = t;
			t = dd[i][1];
			dd[i][1] = dd[s][1];
			dd[s][1] = t;
		}

		map[x][y] = MAP_GROUND;
		// 按照给定的顺序走两格
		for (int i = 0; i < 4; i++) {
			if (map[x + dd[i][0] * 2][y + dd[i][1] * 2] == MAP_WALL) {
				// 如果这两格里的第二格是墙，则把第一格变成路
				map[x + dd[i][0]][y + dd[i][1]] = MAP_GROUND;
				travelMaze(map, x + dd[i][0] * 2, y + dd[i][1] * 2);
			}
		}
	}

	/**
	 * The first and last cells have only one neighbour on the path, so null stands in for the
	 * missing side.
	 */
	private void getAllDir() {
		dirs.clear();
		for (int i = 0; i < path.size(); i++) {
			int d = 0;
			if (i == 0) {
				d = getLineDir(null, path.get(i), path.get(i + 1));
				dirs.add(d);
			} else if (i == path.size() - 1) {
				d = getLineDir(path.get(i - 1), path.get(i), null);
				dirs.add(d);
			} else {
				d = getLineDir(path.get(i - 1), path.get(i), path.get(i + 1));
				dirs.add(d);
			}
		}
	}

	/**
	 * Returns DIR_TB when the cells share x and DIR_LR when they share y. A corner is identified
	 * by the diagonal offset from front to back and by whether center shares x with front or back;
	 * 0 means no match. For example, front (2, 3), center (2, 4) and back (3, 4) match the second
	 * clause of DIR_RB.
	 */
	private int getLineDir(KVec front, KVec center, KVec back) {
		if (front == null && center != null && back != null) {
			if (center.x == back.x) {
				return DIR_TB;
			}
			if (center.y == back.y) {
				return DIR_LR;
			}
		}
		if (front != null && center != null && back == null) {
			if (front.x == center.x) {
				return DIR_TB;
			}
			if (center.y == front.y) {
				return DIR_LR;
			}
		}
		if (front != null && center != null && back != null) {
			if (front.x == center.x && center.x == back.x) {
				return DIR_TB;
			}
			if (front.y == center.y && center.y == back.y) {
				return DIR_LR;
			}

			if ((front.x == back.x - 1 && front.y == back.y - 1 && center.x == back.x)
					|| (front.x == back.x + 1 && front.y == back.y + 1 && center.x == front.x)) {
				return DIR_LT;
			}

			if ((front.x == back.x - 1 && front.y == back.y + 1 && center.x == front.x)
					|| (front.x == back.x + 1 && front.y == back.y - 1 && center.x == back.x)) {
				return DIR_TR;
			}

			if ((front.x == back.x + 1 && front.y == back.y + 1 && center.x == back.x)
					|| (front.x == back.x - 1 && front.y == back.y - 1 && center.x == front.x)) {
				return DIR_RB;
			}

			if ((front.x == back.x + 1 && front.y == back.y - 1 && center.x == front.x)
					|| (front.x == back.x - 1 && front.y == back.y + 1 && center.x == back.x)) {
				return DIR_BL;
			}
		}
		return 0;
	}
}
