/*
 * Provides functions for index formulas; IndexEngine registers the @JesFunction methods here by
 * their annotation names. level turns a number into an integer grade. It checks each
 * "interval:grade" string in order, and the grade of the last interval containing the value wins.
 * An interval is written with "(" or "[" before "min,max" and ")" or "]" after it. Bounds are
 * parsed as BigDecimal and the grade as an int, so malformed text throws NumberFormatException.
 */
package jes.dna.mvel.function;

import java.math.BigDecimal;

import jes.pub.annotation.JesFunction;

public class IndexFunction {
	
	/**
	 * Negative values return 0 at once; zero and positive values go on to the interval checks.
	 */
	@JesFunction(type="abnormity",name = "level", usingTypes = "abnormity", description = "评级(评级值,(...));评级(${all})", usage = "level(o,\"[0,10]:5\",\"(10,20]:6\"...,\"(90,10]:10\")")
	public static Object level(BigDecimal bd,String...params){
		int length =params.length;
		int lvl = 0;
		if(-1==bd.compareTo(BigDecimal.ZERO)) return lvl;
		// Each match overwrites lvl. For bd=10 with "[0,10]:5" and "(10,20]:6", the first interval
		// matches (10 ≤ 10) and the second does not (10 > 10 is false), so the result is 5.
		for(int i=0;i<length;i++){
			String[] dong = params[i].split(":");
			String szd = dong[0];
			// Entries without ":" are ignored.
			if(dong.length>1){
				// Removes the first and last characters, so "[0,10]" leaves "0,10".
				String sstr = szd.substring(1,szd.length()-1);
				BigDecimal max ;
				BigDecimal min = new BigDecimal(sstr.split(",")[0]);
				// 上限为MAX时用-1表示无上限
				if("MAX".equalsIgnoreCase(sstr.split(",")[1])){
					max = new BigDecimal(-1);
				}else{
					max = new BigDecimal(sstr.split(",")[1]);
				}
				// A max of -1, from MAX or written literally, leaves only the lower bound to
				// check. "(50,MAX]:9" with 70 fails 70 ≤ -1 and then matches through the second
				// branch, giving 9.
				if(szd.startsWith("(") && szd.endsWith("]")){ 
					if(0<bd.compareTo(min) && 0>=bd.compareTo(max)){
						lvl = Integer.parseInt(dong[1]);
					}else if(0<bd.compareTo(min)&&0==max.compareTo(new BigDecimal(-1))){
						lvl = Integer.parseInt(dong[1]);
					}
				}else if(szd.startsWith("(") && szd.endsWith(")")){
					if(0<bd.compareTo(min) && 0>bd.compareTo(max)){
						lvl = Integer.parseInt(dong[1]);
					}else if(0<bd.compareTo(min)&&0==max.compareTo(new BigDecimal(-1))){
						lvl = Integer.parseInt(dong[1]);
					}
				}else if(szd.startsWith("[") && szd.endsWith("]")){
					if(0<=bd.compareTo(min) && 0>=bd.compareTo(max)){
						lvl = Integer.parseInt(dong[1]);
					}else if(0<=bd.compareTo(min)&&0==max.compareTo(new BigDecimal(-1))){
						lvl = Integer.parseInt(dong[1]);
					}
				}else if(szd.startsWith("[") && szd.endsWith(")")){
					if(0<=bd.compareTo(min) && 0>bd.compareTo(max)){
						lvl = Integer.parseInt(dong[1]);
					}else if(0<=bd.compareTo(min)&&0==max.compareTo(new BigDecimal(-1))){
						lvl = Integer.parseInt(dong[1]);
					}
				}
			}
		}
		return lvl;
	}
	public static void main(String[] args) {
		BigDecimal bd = new BigDecimal("8");
		BigDecimal max = new BigDecimal("8");
	}
}
