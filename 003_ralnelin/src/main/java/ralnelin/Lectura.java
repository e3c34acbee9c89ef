package ralnelin;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Reads the CTI settings from a fixed XML file and returns them as a flat list of strings.
 */
public class Lectura {
	/**
	 * Each CTI element adds six values in this order: cadenaAES, usuarioAES, pwdAES,
	 * extensionFisica, puertoTCP, Debug. A second CTI element appends six more. Errors are
	 * printed, not thrown, so the list may be empty or partial.
	 */
	public static ArrayList<String> main() {
		ArrayList<String> Params = new ArrayList<String>();
		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// No external entities are resolved while reading the configuration
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBuilderFactory.setXIncludeAware(false);
			docBuilderFactory.setExpandEntityReferences(false);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			//Cambiar Direccion XML
			Document doc = docBuilder.parse(new File("c:\\CTIConfiguracion.xml"));
			// Merges adjacent text nodes so each item(0) below holds the whole value.
			doc.getDocumentElement().normalize();
		    NodeList CTIMedicaNodo = doc.getElementsByTagName("CTI");
	
		    for (int s = 0; s < CTIMedicaNodo.getLength(); s++) {
	
		    	Node CTIMedicaNode = CTIMedicaNodo.item(s);
		    	if (CTIMedicaNode.getNodeType() == Node.ELEMENT_NODE) {
		    		Element CTIMedicaElement = (Element) CTIMedicaNode;
		    		NodeList cadenaAESList = CTIMedicaElement.getElementsByTagName("cadenaAES");
		    		// A missing tag or empty element raises NullPointerException; the Throwable
		    		// catch keeps values already added, so a missing Debug still returns five.
		    		Element cadenaAESElement = (Element) cadenaAESList.item(0);
		    		NodeList textoCadenaList = cadenaAESElement.getChildNodes();
		    		Params.add(textoCadenaList.item(0).getNodeValue().trim());
		    		NodeList usuarioAESList = CTIMedicaElement.getElementsByTagName("usuarioAES");
		    		Element usuarioAESElement = (Element) usuarioAESList.item(0);
		    		NodeList textoUsuarioList = usuarioAESElement.getChildNodes();
		    		Params.add(textoUsuarioList.item(0).getNodeValue().trim());
		    		NodeList passList = CTIMedicaElement.getElementsByTagName("pwdAES");
		    		Element passElement = (Element) passList.item(0);
		    		NodeList textoPassList = passElement.getChildNodes();
		    		Params.add(textoPassList.item(0).getNodeValue().trim());
		    		NodeList extensionList = CTIMedicaElement.getElementsByTagName("extensionFisica");
		    		Element extensionElement = (Element) extensionList.item(0);
		    		NodeList textoExtList = extensionElement.getChildNodes();
		    		Params.add(textoExtList.item(0).getNodeValue().trim());
		    		NodeList puertoList = CTIMedicaElement.getElementsByTagName("puertoTCP");
		    		Element puertoElement = (Element) puertoList.item(0);
		    		NodeList textoPuertoList = puertoElement.getChildNodes();
		    		Params.add(textoPuertoList.item(0).getNodeValue().trim());
		    		NodeList debugList = CTIMedicaElement.getElementsByTagName("Debug");
		    		Element debugElement = (Element) debugList.item(0);
		    		NodeList textoDebugList = debugElement.getChildNodes();
		    		Params.add(textoDebugList.item(0).getNodeValue().trim());
		    	}
		    }
		    return Params;
        }catch (SAXParseException err) {
			System.out.println("** Error de Parseo, linea "
					+ err.getLineNumber() + ", uri " + err.getSystemId());
			System.out.println(" " + err.getMessage());

		} catch (SAXException e) {
			// Prints the wrapped cause when there is one.
			Exception x = e.getException();
			((x == null) ? e : x).printStackTrace();

		} catch (Throwable t) {
			t.printStackTrace();
		}
		return Params;
	}
}
