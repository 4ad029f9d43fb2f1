/*
 * Groups int approval-state codes as constants; the private constructor leaves them reachable only
 * statically, e.g. ProcessState.ApprovalState.SUCCESS is 1.
 */
package com.ralbelio.cloudoa.data;

/**
 * 数据层常量类
 *
 */
public class ProcessState {

	// uninstantiated
	private ProcessState() {

	}

	public static final class ApprovalState {
		public static final int WAIT = 0;
		public static final int SUCCESS = 1;
		public static final int HANG_UP = 2;
		public static final int FIBBIDEN = 3;
		public static final int CALLBACK = 4;
	}
}
