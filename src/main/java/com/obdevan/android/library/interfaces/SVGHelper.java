/*
 * Gives access to an SVG configuration and to its list of SVG nodes.
 */
package com.obdevan.android.library.interfaces;

import com.obdevan.android.library.model.SVGConfig;
import com.obdevan.android.library.model.SVGNode;

import java.util.ArrayList;

public interface SVGHelper {
	
	SVGConfig getConfig();
	ArrayList<SVGNode> getNodes();
}
