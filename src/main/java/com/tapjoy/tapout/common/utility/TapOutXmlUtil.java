/*
 * Reads text and attribute values from W3C DOM elements and builds a Piece from one element's
 * attributes. The NodeList methods look only at the list's first element, and the methods return
 * null when there is no element or no value to read.
 */
package com.tapjoy.tapout.common.utility;

import com.tapjoy.tapout.common.bean.Piece;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TapOutXmlUtil {
	
	/**
	 * Joins the values of all children, not just the first, and then trims; whitespace-only text
	 * such as "  " is non-empty before trimming, so it comes back as "" rather than null.
	 */
	public static String getNodeTrimValue(NodeList list) {
		String result = null;
		Element element = (Element) list.item(0);

		String rst = "";
		if (element != null) {
			NodeList nodeList = element.getChildNodes();
			int len = nodeList.getLength();
			for (int i = 0; i < len; i++) {
				Node node = nodeList.item(i);
				if (node != null && node.getNodeValue() != null)
					rst += node.getNodeValue();
			}
			if (rst != null && !rst.equals(""))
				result = rst.trim();
		}

		return result;
	}

	/**
	 * Reads only the first child, trimmed; a blank result becomes null.
	 */
	public static String getNodeTrimValue(Node node) {
		String result = null;
		Element element = (Element) node;
		if (element != null) {
			NodeList nodeList = element.getChildNodes();
			Node childNode = nodeList.item(0);
			if (childNode != null) {
				result = childNode.getNodeValue().trim();
				if (result == null || result.equals(""))
					result = null;
			}
		}
		return result;
	}

	/**
	 * Untrimmed: " 5 " comes back as " 5 ", and only a zero-length value becomes null.
	 */
	public static String getNodeValue(NodeList list) {
		String str = null;
		Element element = (Element) list.item(0);
		if (element != null) {
			NodeList nodeList = element.getChildNodes();
			Node node = nodeList.item(0);
			if (node != null) {
				str = node.getNodeValue();
				if (str == null || str.equals("")) {
					str = null;
				}
			}
		}
		return str;
	}

	/**
	 * getAttribute gives "" for a missing attribute, so each absent attribute leaves that Piece
	 * field at its default; a Piece is returned even for a null node.
	 */
	public static Piece getPieceValue(Node node) {
		final Piece piece = new Piece();
		Element element = (Element) node;
		if (element != null) {
			String pieceR = element.getAttribute("r");
			String pieceS = element.getAttribute("s");
			String x = element.getAttribute("x");
			String y = element.getAttribute("y");
			String isMagic = element.getAttribute("m");

			if (pieceR != null && !pieceR.trim().equals(""))
				if (pieceR.equals("H")) {
					piece.setHorizontal(Boolean.TRUE);
				} else if (pieceR.equals("V")) {
					piece.setHorizontal(Boolean.FALSE);
				}
			if (pieceS != null && !pieceS.trim().equals("")) {
				// Parsed untrimmed, so a value such as " 3" passes the blank check but makes
				// parseInt throw NumberFormatException.
				piece.setSize(Integer.parseInt(pieceS));
			}
			if (x != null && !x.trim().equals("")) {
				piece.setX(Integer.parseInt(x));
			}
			if (y != null && !y.trim().equals("")) {
				piece.setY(Integer.parseInt(y));
			}
			// "m" attribute: 1 marks a magic piece, 2 marks a buoy
			if (isMagic != null && !isMagic.trim().equals("") && isMagic.trim().equals("1")) {
				piece.setMagicPiece(Boolean.TRUE);
			}
			if (isMagic != null && !isMagic.trim().equals("") && isMagic.trim().equals("2")) {
				piece.setBuoy(Boolean.TRUE);
			}
		}
		return piece;
	}

	public static String getNodeAttributeTrimValue(NodeList list, String attri) {
		String result = null;
		Element element = (Element) list.item(0);
		if (element != null) {
			String attributeValue = element.getAttribute(attri);
			if (attributeValue != null && !attributeValue.trim().equals(""))
				result = attributeValue.trim();
		}
		return result;
	}
}
