/*
 * Command-line tool that merges menu entries from a staged plugin menu file into the installed
 * plugin menu file, or removes them again. main reads positional arguments into static fields and
 * calls addOp or removeOp. Each operation loads the base and installed plugin menus from
 * configDir, and the staged nodes from tmpDir, through MenuNodesOp. An add drops staged entries
 * that are already installed, gives the rest positions past the highest already used in their
 * group, and appends them. A remove rebuilds the installed file without the staged entries, and
 * both operations end by deleting the marker elements that MenuNodesOp inserts.
 */
package dalneren;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JOptionPane;

public class DalneRen {
	/**
	 * Debug dialogs appear only when the first argument equals this value exactly, case included.
	 */
	static final String defDebugLvl = "DEBUG";
	static final String AddOP = "ADD";
	static final String RemoveOP = "REMOVE";
	static String debugLvl = "INFO";
	static String dsHome = ".";
	static String locale = "en";
	static String configDir = "config";
	static String tmpDir = "tmp";
	static String destDir = "";

	/**
	 * Passed to MenuNodesOp as the name of the marker element and comment that bracket each
	 * appended batch, so it must be a legal XML element name.
	 */
	static String commentStr = "";

	/* Basic dialog for debugging */
	static void showMessage(String message, String title) {

		// JOptionPane dialogs are modal, so each debug message halts the run until it is
		// dismissed.
		if (debugLvl.equals(defDebugLvl)) {
			JOptionPane.showMessageDialog(null, message, title, JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/*
	 * Used to determine the maximum position for each menu group. If the group
	 * does not exist in the current mapping, add it.
	 */
	static void setMaxLevel(ArrayList<MenuNode> baseNodes, MenuNode src, HashMap<String, Integer> posTable) {
		// Starts from the group's stored maximum, or 1 when the group is unseen, so calling this
		// once per node list accumulates the maximum across lists; groups match ignoring case
		// here, but the table key is the exact group string. Base levels 10 and 30 plus an
		// installed level 20 in one group leave 30 in the table.
		String srcNodeGroup = src.getGroup();
		int srcNodePosition = 1;

		/* Use provided values if we have them */
		Integer curPos = posTable.get(srcNodeGroup);
		if (curPos != null)
			srcNodePosition = curPos.intValue();

		/*
		 * Search menu nodes for any groups that match the new nodes and check
		 * position values
		 */
		for (MenuNode baseNode : baseNodes) {
			String baseNodeGroup = baseNode.getGroup();
			if (srcNodeGroup.equalsIgnoreCase(baseNodeGroup)) {
				int newPosition = baseNode.getLevel();
				srcNodePosition = ((newPosition > srcNodePosition) ? newPosition : srcNodePosition);
			}

		}

		/* Store the group's maximum position */
		posTable.put(srcNodeGroup, Integer.valueOf(srcNodePosition));

	}

	/* Removes insert nodes whose category, parent and Id match a base node */
	static void removeDuplicate(ArrayList<MenuNode> baseNodes, ArrayList<MenuNode> insertNodes) {

		for (MenuNode baseNode : baseNodes) {

			String baseNodekey = baseNode.getKey();

			// Iterator.remove lets entries be dropped while scanning; keys join category, parent
			// and Id and are compared ignoring case.
			for (Iterator<MenuNode> it = insertNodes.iterator(); it.hasNext();) {

				MenuNode insertNode = it.next();
				String insertNodekey = insertNode.getKey();

				if (baseNodekey.equalsIgnoreCase(insertNodekey)) {
					it.remove();
				}

			}

		}

	}

	public static void addOp() {

		try {

			showMessage("Using : [" + configDir + "] [" + tmpDir + "]", "Debug");

			HashMap<String, Integer> grpMaxPosTable = new HashMap<String, Integer>();

			MenuNodesOp nodesOp = new MenuNodesOp(commentStr);
			ArrayList<MenuNode> baseNodes = null;
			ArrayList<MenuNode> pluginNodes = null;
			ArrayList<MenuNode> insertNodes = null;

			// The base menu must parse; a failure here skips to the outer catch and no file is
			// written.
			baseNodes = nodesOp.getBaseMenuNodes(configDir);
			try {
				pluginNodes = nodesOp.getPluginMenuNodes(configDir);
			} catch (Exception e) {
				// An unreadable installed plugin file is replaced with an empty AdminMenu root and
				// read again; an empty list is the last fallback.
				nodesOp.createPluginMenu(configDir);
				try {
					pluginNodes = nodesOp.getPluginMenuNodes(configDir);
				} catch (Exception e1) {
					pluginNodes = new ArrayList<MenuNode>();
				}
			}

			showMessage("Base Menu size: [" + baseNodes.size() + "] [" + pluginNodes.size() + "]", "Debug");

			// If the staged plugin file in tmpDir cannot be read, the add aborts before configDir
			// is changed.
			insertNodes = nodesOp.getPluginMenuNodes(tmpDir);

			// Only installed plugin entries are checked, so adding the same plugin a second time
			// does not duplicate its nodes.
			removeDuplicate(pluginNodes, insertNodes);

			/* Find the highest existing position in each group of the new nodes */
			for (MenuNode insertNode : insertNodes) {

				setMaxLevel(baseNodes, insertNode, grpMaxPosTable);
				setMaxLevel(pluginNodes, insertNode, grpMaxPosTable);
			}

			// A node keeps its own Position only when it is above the group's current maximum,
			// which then becomes that Position; otherwise it takes the maximum plus one. With a
			// maximum of 30, a node at 100 stays 100 and a later one at 50 becomes 101, while a
			// lone node at 25 would become 31.
			for (MenuNode insertNode : insertNodes) {

				String curGroup = insertNode.getGroup();
				int insertNodePos = insertNode.getLevel();

				// Never null here, because the first loop stored the group of every staged node.
				int curPos = (grpMaxPosTable.get(curGroup)).intValue();

				if (curPos < insertNodePos) {
					grpMaxPosTable.put(curGroup, Integer.valueOf(insertNodePos));
				} else {
					curPos++;
					grpMaxPosTable.put(curGroup, Integer.valueOf(curPos));
					insertNode.setLevel(curPos);
				}

				showMessage("Max Pos " + insertNode.getLevel(), insertNode.getGroup());

			}

			nodesOp.createPluginMenu(insertNodes, configDir);
			// Deletes the marker elements added by the append, leaving only the marker comments
			// around the batch.
			nodesOp.cleanUpXML(configDir);

		} catch (Exception e1) {

			e1.printStackTrace();

			showMessage(e1.getMessage(), "Debug");

		}

	}

	public static void removeOp() {

		try {

			showMessage("Using : [" + configDir + "] [" + tmpDir + "]", "Debug");

			MenuNodesOp nodesOp = new MenuNodesOp(commentStr);
			ArrayList<MenuNode> baseNodes = null;
			ArrayList<MenuNode> pluginNodes = null;
			ArrayList<MenuNode> insertNodes = null;

			baseNodes = nodesOp.getBaseMenuNodes(configDir);
			try {
				pluginNodes = nodesOp.getPluginMenuNodes(configDir);
			} catch (Exception e) {
				nodesOp.createPluginMenu(configDir);
				try {
					pluginNodes = nodesOp.getPluginMenuNodes(configDir);
				} catch (Exception e1) {
					pluginNodes = new ArrayList<MenuNode>();
				}
			}

			showMessage("Base Menu size: [" + baseNodes.size() + "] [" + pluginNodes.size() + "]", "Debug");

			insertNodes = nodesOp.getPluginMenuNodes(tmpDir);

			/* Keep only the installed nodes that the plugin does not list, and rewrite the file with them */
			removeDuplicate(insertNodes, pluginNodes);
			// Emptying the file first is required because the two-argument createPluginMenu
			// appends to the existing content; without this step the kept nodes would be written
			// twice.
			nodesOp.createPluginMenu(configDir);
			nodesOp.createPluginMenu(pluginNodes, configDir);
			nodesOp.cleanUpXML(configDir);

		} catch (Exception e1) {

			e1.printStackTrace();

			showMessage(e1.getMessage(), "Debug");

		}

	}

	public static void main(String[] args) {

		int argNum = 0;
		
		// Seven positional arguments are required in this order; fewer throw
		// ArrayIndexOutOfBoundsException before any work starts.
		debugLvl = args[argNum++];
		dsHome = args[argNum++];
		locale = args[argNum++];
		configDir = args[argNum++];
		tmpDir = args[argNum++];
		String action = args[argNum++];
		commentStr = args[argNum++];

		// Both directories are resolved under dsHome, so the names given are relative to it.
		configDir = dsHome + File.separator + configDir;
		tmpDir = dsHome + File.separator + tmpDir;

		// The action is matched ignoring case; any other value does nothing except show the
		// closing debug message.
		if (action.equalsIgnoreCase(AddOP)) {

			addOp();

		} else if (action.equalsIgnoreCase(RemoveOP)) {

			removeOp();
		}

		showMessage("Finished testing", "Debug");

	}

}
