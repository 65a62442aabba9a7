/*
 * Orders FillBlankAnswer objects by ascending position, and any other argument type fails the cast
 * with a ClassCastException.
 */
package com.obdevan.android.library.model;

import java.util.Comparator;

public class FillBlankAnswerComparator implements Comparator<Object>
{
	FillBlankAnswerComparator ()
	{

	}

	@Override
	public int compare (Object answer1, Object answer2)
	{
		int answer1Position = ((FillBlankAnswer)answer1).getPosition();
		int answer2Position = ((FillBlankAnswer)answer2).getPosition();
		// Compares the two ints directly, so positions 3 and 1 give a positive result and the
		// answer at 1 sorts first.
		int result = Integer.valueOf(answer1Position).compareTo(answer2Position);		
		return result;
	}
}
