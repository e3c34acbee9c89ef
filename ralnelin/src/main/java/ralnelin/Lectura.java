/*
 * Reads CTIConfiguracion.xml from the working directory and collects six trimmed text values for
 * each CTI element, in a fixed order: cadenaAES, usuarioAES, pwdAES, extensionFisica, puertoTCP,
 * Debug. The parser is set up so that it neither loads external DTDs nor expands entities or
 * XInclude. Parse and lookup errors are printed instead of thrown, so the caller gets whatever
 * list had been built by then, possibly empty.
 */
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

public class Lectura {
   /**
    * This is not a program entry point. For one CTI element the result holds indexes 0 to 5 in the
    * order above; a second CTI element adds indexes 6 to 11.
    */
   public static ArrayList<String> main() {
	   ArrayList<String> Params = new ArrayList<String>();
      try {
          File file = new File("CTIConfiguracion.xml");
          DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
          // Evita la resolucion de entidades externas
          docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
          docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
          // This feature name is specific to Apache parsers. A parser that does not recognize it
          // makes setFeature throw ParserConfigurationException, which the Throwable handler
          // prints, and an empty list is returned.
          docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
          docBuilderFactory.setXIncludeAware(false);
          docBuilderFactory.setExpandEntityReferences(false);
          DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
          Document doc = docBuilder.parse(file);
          
          // Normaliza el texto de la respuesta 
          doc.getDocumentElement().normalize();
          // The search covers all descendants in document order, so CTI elements nested at any
          // depth are included.
          NodeList CTIMedicaNodo = doc.getElementsByTagName("CTI");
          
          // Itera los nodos CTI de la configuracion
          for(int s=0; s<CTIMedicaNodo.getLength() ; s++)
          {

              Node CTIMedicaNode = CTIMedicaNodo.item(s);
              if(CTIMedicaNode.getNodeType() == Node.ELEMENT_NODE)
              {

                  Element CTIMedicaElement = (Element)CTIMedicaNode;

                  //------- cadenaAES ----//
                  NodeList cadenaAESList = CTIMedicaElement.getElementsByTagName("cadenaAES");
                  // item(0) takes the first matching descendant. A missing tag gives null, and the
                  // next line then throws NullPointerException, which the Throwable handler
                  // catches.
                  Element cadenaAESElement = (Element)cadenaAESList.item(0);

                  NodeList textoCadenaList = cadenaAESElement.getChildNodes();
                  // The value must be the element's first child. An empty element has no child, so
                  // item(0) is null and the value is lost with the rest of the block.
                  Params.add(textoCadenaList.item(0).getNodeValue().trim());

                  //------ usuarioAES -------//
                  NodeList usuarioAESList = CTIMedicaElement.getElementsByTagName("usuarioAES");
                  Element usuarioAESElement = (Element)usuarioAESList.item(0);

                  NodeList textoUsuarioList = usuarioAESElement.getChildNodes();
                  Params.add(textoUsuarioList.item(0).getNodeValue().trim());

                  //------ password -------//
                  NodeList passList = CTIMedicaElement.getElementsByTagName("pwdAES");
                  Element passElement = (Element)passList.item(0);

                  NodeList textoPassList = passElement.getChildNodes();
                  Params.add(textoPassList.item(0).getNodeValue().trim());

                  //------ extensionFisica -------//
                  NodeList extensionList = CTIMedicaElement.getElementsByTagName("extensionFisica");
                  Element extensionElement = (Element)extensionList.item(0);

                  NodeList textoExtList = extensionElement.getChildNodes();
                  Params.add(textoExtList.item(0).getNodeValue().trim());

                  NodeList puertoList = CTIMedicaElement.getElementsByTagName("puertoTCP");
                  Element puertoElement = (Element)puertoList.item(0);

                  NodeList textoPuertoList = puertoElement.getChildNodes();
                  Params.add(textoPuertoList.item(0).getNodeValue().trim());
                  
                  NodeList debugList = CTIMedicaElement.getElementsByTagName("Debug");
                  Element debugElement = (Element)debugList.item(0);

                  NodeList textoDebugList = debugElement.getChildNodes();
                  Params.add(textoDebugList.item(0).getNodeValue().trim());
              }//end of if clause
          }//end of for loop
      }catch (SAXParseException err) {
      System.out.println ("** Error de Parseo, linea "
       + err.getLineNumber () + ", uri " + err.getSystemId ());
      System.out.println(" " + err.getMessage ());
              
      }catch (SAXException e) {
      // A SAXException can wrap another exception. The wrapped cause is printed when there is one.
      Exception x = e.getException ();
      ((x == null) ? e : x).printStackTrace ();
      }catch (Throwable t) {
      t.printStackTrace ();
      }
	// Run reads indexes 0 to 4 of this list and switches to built-in defaults if any of them is
	// missing.
	return Params;
      
  }//end of main
}
