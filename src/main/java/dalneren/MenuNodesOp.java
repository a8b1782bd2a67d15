/*
 * Reads and writes the administration menu XML files as lists of MenuNode objects, using DOM
 * parsing and an identity Transformer. Reading collects every MenuNode element under the root and
 * fills in defaults for blank values. Writing either replaces the plugin file with an empty
 * AdminMenu root, or parses the file and appends a batch of nodes bracketed by a marker element
 * and two marker comments. cleanUpXML later deletes the marker elements. The marker name is held
 * in a static field that each constructor call overwrites, so all instances share the most recent
 * value.
 */
package dalneren;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MenuNodesOp {

	private static final String AdminMenu = "AdminMenu";

	private static final String MENUNODE = "MenuNode";

	private static final String ID = "Id";

	private static final String TEXTKEY = "TextKey";
        
	private static final String PARENT = "Parent";
     
	private static final String CATEGORY = "Category";
        
	private static final String LINK = "Link";

        private static final String POSITION = "Position";
        
        private static final String LEAVE = "leave";
        
	private static final String LICENSE = "License";

	/**
	 * Base menu file: only ever read, since every write in this class targets the plugin file.
	 */
	private final String AdministrationMenu = "AdministrationMenu.xml";

	private static final String AdministrationMenuPlugin = "AdministrationMenuPlugin.xml";

	private static String InsertComment = "PrintEmail_INSERT";

	public MenuNodesOp(String commentString) {

		InsertComment = commentString;

	}

	/* Keep parsed menu files from resolving external entities */
	private static void disableExternalEntities(DocumentBuilderFactory factory) throws ParserConfigurationException {
		// Applied before each parse so that entity declarations in a menu file are not resolved
		// against outside resources.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setExpandEntityReferences(false);
	}

	public ArrayList<MenuNode> getBaseMenuNodes(String path) throws Exception {

		return createMenuNodes(path + File.separator + AdministrationMenu);
	}

	public ArrayList<MenuNode> getPluginMenuNodes(String path) throws Exception {

		try {
			// Any read error is rethrown with a message naming the plugin file; a missing file
			// keeps its FileNotFoundException type.
			return createMenuNodes(path + File.separator + AdministrationMenuPlugin);
		} catch (FileNotFoundException e) {

			throw new FileNotFoundException("File not found : " + path + File.separator + AdministrationMenuPlugin);

		} catch (Exception e) {

			throw new Exception("Exception : " + path + File.separator + AdministrationMenuPlugin);
		}
	}

	public void createPluginMenu(String path) throws Exception {

		// Overwrites any existing plugin file with a document that holds only an empty AdminMenu
		// root; DalneRen uses this both to create a missing file and to empty one before rewriting
		// it.
		File pluginFile = new File(path + File.separator + AdministrationMenuPlugin);
		OutputStream writer = null;

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = factory.newDocumentBuilder();
			Document newDocument = docBuilder.newDocument();
			Element newRoot = newDocument.createElement(AdminMenu);
			newDocument.appendChild(newRoot);

			/* Write file */
			TransformerFactory transfac = TransformerFactory.newInstance();
			Transformer trans = transfac.newTransformer();

			trans.setOutputProperty(OutputKeys.INDENT, "yes");
			StringWriter sw = new StringWriter();
			StreamResult result = new StreamResult(sw);
			DOMSource source = new DOMSource(newDocument);

			trans.transform(source, result);
			// The output is built in memory first, so the file is opened, and truncated, only
			// after the transform succeeds.
			String xmlString = sw.toString();
			byte[] buf = xmlString.getBytes();
			writer = new FileOutputStream(pluginFile);
			for (int i = 0; i < buf.length; i++) {
				writer.write(buf[i]);
			}

		} finally {
			if (writer != null) {
				writer.flush();
				writer.close();
			}
		}
	}

	public void createPluginMenu(ArrayList menuNodes, String path) throws Exception {

		File pluginFile = new File(path + File.separator + AdministrationMenuPlugin);
		OutputStream writer = null;

		try {

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			disableExternalEntities(factory);
			DocumentBuilder docBuilder = factory.newDocumentBuilder();
			// The plugin file must already exist and parse; the new nodes are appended after its
			// current children.
			Document document = docBuilder.parse(pluginFile);
			Element root = document.getDocumentElement();

			/* Insert new menu nodes */
			Element dummy = document.createElement(InsertComment);
			// This marker element exists so that cleanUpXML can find it by name afterwards, while
			// the comment pair around the batch stays in the file.
			root.appendChild(dummy);

			Comment comment = document.createComment(InsertComment);
			root.appendChild(comment);

			for (int x = 0; x < menuNodes.size(); x++) {
				MenuNode checkNode = (MenuNode) menuNodes.get(x);

				// These children mirror the tags that domToMenuNodes reads, so the adjusted
				// Position is read back on the next run.
				Element newNode = document.createElement(MENUNODE);
				Element id = document.createElement(ID);
				Element textKey = document.createElement(TEXTKEY);
				Element parent = document.createElement(PARENT);
				Element category = document.createElement(CATEGORY);
				Element link = document.createElement(LINK);
                                Element position = document.createElement(POSITION);

				Element license = document.createElement(LICENSE);

				id.setTextContent(checkNode.getId());
				textKey.setTextContent(checkNode.getTextKey());
				parent.setTextContent(checkNode.getParentId());
				category.setTextContent(checkNode.getCategory());
				// A link that was blank when read comes back from domToMenuNodes as the text
				// "null" and is written out that way.
				link.setTextContent(checkNode.getLink());
				// The leave attribute is written only when true, which matches how domToMenuNodes
				// ignores an empty attribute.
				if (checkNode.getLinkLeave()) {
					link.setAttribute(LEAVE, "true");
				}
                                position.setTextContent(Integer.toString(checkNode.getLevel()));

				license.setTextContent(checkNode.getLicense());

				newNode.appendChild(id);
				newNode.appendChild(textKey);
				newNode.appendChild(parent);
				newNode.appendChild(category);
				newNode.appendChild(link);
                                newNode.appendChild(position);

				newNode.appendChild(license);

				root.appendChild(newNode);
			}

			comment = document.createComment(InsertComment);
			root.appendChild(comment);

			/* Write file */
			TransformerFactory transfac = TransformerFactory.newInstance();
			// Sets two-space indentation, which works together with the INDENT property below.
			transfac.setAttribute("indent-number", new Integer(2));
			Transformer trans = transfac.newTransformer();

			trans.setOutputProperty(OutputKeys.ENCODING, "utf-8");
			trans.setOutputProperty(OutputKeys.INDENT, "yes");
			StringWriter sw = new StringWriter();
			StreamResult result = new StreamResult(sw);
			DOMSource source = new DOMSource(document);

			trans.transform(source, result);
			String xmlString = sw.toString();
			// Encoded as UTF-8 to match the encoding declared in the output.
			byte[] buf = xmlString.getBytes("UTF-8");
			writer = new FileOutputStream(pluginFile);
			for (int i = 0; i < buf.length; i++) {
				writer.write(buf[i]);
			}

		} finally {
			if (writer != null) {
				writer.flush();
				writer.close();
			}
		}
	}

	public ArrayList<MenuNode> createMenuNodes(String menuFile) throws Exception {

		// With a null second file, the plugin parse throws and the exception is swallowed, so only
		// menuFile is read.
		return createMenuNodes(menuFile, null);
	}

	public ArrayList<MenuNode> createMenuNodes(String menuFile, String menuPluginFile) throws Exception {

		ArrayList<MenuNode> menuNodes = new ArrayList<MenuNode>();

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		disableExternalEntities(factory);
		DocumentBuilder docBuilder = factory.newDocumentBuilder();
		Document document = null;

		// A failure to parse the main file propagates; only failures on the optional second file
		// are ignored.
		document = docBuilder.parse(menuFile);
		// domToMenuNodes appends to the list it is given and returns it, so nodes from both files
		// end up in one list, main file first.
		menuNodes = domToMenuNodes(document, menuNodes);

		/* Add plugin if we sent one */
		try {
			document = docBuilder.parse(menuPluginFile);
			menuNodes = domToMenuNodes(document, menuNodes);
		} catch (Exception ex) {

		}

		return menuNodes;
	}

	private String getNodeElementValue(Node node, String tag) {

		String retVal = "";

		Element element = (Element) node;
		// getElementsByTagName searches all descendants, so the first matching element at any
		// depth is used; a missing tag yields an empty string.
		NodeList list = element.getElementsByTagName(tag);

		if (list.getLength() > 0) {

			Element entry = (Element) list.item(0);

			try {

				retVal = entry.getTextContent();

			} catch (Exception e) {

			}

			if (retVal == null) {

				retVal = "";
			}

		}

		return retVal;
	}

	private ArrayList<MenuNode> domToMenuNodes(Document document, ArrayList<MenuNode> menuNodes) throws Exception {

		// Root Menu
		Element root = document.getDocumentElement();

		// Menu nodes
		NodeList docNodes = root.getElementsByTagName(MENUNODE);

		for (int i = 0; i < docNodes.getLength(); i++) {

			MenuNode node = new MenuNode();

			Element menuNode = (Element) docNodes.item(i);
			String id = getNodeElementValue(docNodes.item(i), ID);
			String textKey = getNodeElementValue(docNodes.item(i), TEXTKEY);
			String parent = getNodeElementValue(docNodes.item(i), PARENT);
			String category = getNodeElementValue(docNodes.item(i), CATEGORY);
			String link = getNodeElementValue(docNodes.item(i), LINK);
			Element linkElement = (Element) menuNode.getElementsByTagName(LINK).item(0);
			// DOM getAttribute returns an empty string for a missing attribute, which the length
			// check further down treats as unset.
			String leaveAdminUI = ((linkElement != null) ? linkElement.getAttribute(LEAVE) : null);
                        String position = getNodeElementValue(docNodes.item(i), POSITION);
			String license = getNodeElementValue(docNodes.item(i), LICENSE);

			node.setId(id);
			node.setTextKey(textKey);
			node.setParentId(parent);
			node.setCategory(category);

			// A blank link is stored as the literal text "null".
			node.setLink((((link != null) && (!link.equals(""))) ? link : "null"));

			if (license == null || license.trim().isEmpty()) {
				license = "";
			}

                        node.setLicense(license);

			// A missing or blank Position defaults to 100; text that is not a plain integer, such
			// as "abc" or " 7" with a leading space, makes parseInt throw and gives 200.
			if (position == null || position.trim().isEmpty()) {
				position = "100";
			}

                        try {
                            node.setLevel(Integer.parseInt(position));                            
                        } catch (Exception e) {
                            node.setLevel(200);
                        } 
    
                         
                        // Without a non-empty attribute the node keeps its default of false.
                        if (leaveAdminUI != null && leaveAdminUI.length() > 0) {
                            node.setLinkLeave(leaveAdminUI);
                        }
                        menuNodes.add(node);
                }
                         
		return menuNodes;

	}
    
	public void cleanUpXML(String path) throws Exception {

		File pluginFile = new File(path + File.separator + AdministrationMenuPlugin);
		OutputStream writer = null;

		try {

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			disableExternalEntities(factory);
			DocumentBuilder docBuilder = factory.newDocumentBuilder();
			Document document = docBuilder.parse(pluginFile);

			Element root = document.getDocumentElement();

			Element dummy = document.createElement(InsertComment);
			// Uses the same static marker name as the append, so both calls must run with the same
			// comment string.
			NodeList docNodes = root.getElementsByTagName(dummy.getTagName());

			// The list is live and shrinks as nodes are removed; walking from the end keeps the
			// remaining indices valid.
			for (int i = docNodes.getLength() - 1; i >= 0; i--) {
				Element msgNode = (Element) docNodes.item(i);
				msgNode.getParentNode().removeChild(msgNode);
			}

			/* Write changes */
			TransformerFactory transfac = TransformerFactory.newInstance();
			transfac.setAttribute("indent-number", new Integer(2));
			Transformer trans = transfac.newTransformer();

			trans.setOutputProperty(OutputKeys.ENCODING, "utf-8");
			trans.setOutputProperty(OutputKeys.INDENT, "yes");
			StringWriter sw = new StringWriter();
			StreamResult result = new StreamResult(sw);
			DOMSource source = new DOMSource(document);

			trans.transform(source, result);
			String xmlString = sw.toString();
			byte[] buf = xmlString.getBytes("UTF-8");
			writer = new FileOutputStream(pluginFile);
			for (int i = 0; i < buf.length; i++) {
				writer.write(buf[i]);
			}

		} finally {
			if (writer != null) {
				writer.flush();
				writer.close();
			}
		}
	}
}
