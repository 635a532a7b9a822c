/*
 * Copies varargs into an ArrayList so the result can grow, unlike the fixed-size Arrays.asList
 * view.
 */
package jes.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * List 工具。
 */
public class ListUtil {

	private ListUtil() {
	}

	/** 由各元素构成的可修改 List */
	@SafeVarargs
	public static <T> List<T> makeList(T... items) {
		return new ArrayList<T>(Arrays.asList(items));
	}
}
