package com.cyralix.templates.core;

import com.cyralix.venustool.mcuxmlinfo.IMcuTree;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Labels the MCU tree: the Device column shows the name, the Description column the description.
 */
public class TreeLabelProvider extends LabelProvider implements ITableLabelProvider {

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		IMcuTree node = (IMcuTree) element;
		return columnIndex == 0 ? node.getName() : node.getDescription();
	}
}
