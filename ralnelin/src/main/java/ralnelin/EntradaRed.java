package ralnelin;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EntradaRed {

	// Agregar un logger a la clase
	static Logger logger = Logger.getLogger("String");
	/**
	 * Every call turns off the logger named "String", which Run and SalidaRed also get by that
	 * same name.
	 */
	public static Logger getLogger() {
		logger.setLevel(Level.OFF);
		return logger;
	}
	
	//Abre un Flujo de Entrada para Recibir Datos
	public static BufferedReader AbrirEntradaRed(Socket SoClien ){
		  // Stays null if the socket's input stream cannot be opened, and callers receive that
		  // null.
		  BufferedReader BufRead=null;	
		try{
			BufRead = new BufferedReader(new InputStreamReader(SoClien.getInputStream()));
		}catch(Exception ex){
			logger.info("Error al abrir Socket: "+ex.getMessage());
		}
		return BufRead;
	}//fin metodo abrirEntradaRed()
	
	//Recibir Datos del Servidor, lee caracter a caracter hasta el delimitador '%'; el fin del flujo
	//o un error de lectura se lanza para que quien lee deje de hacerlo
	public static String LeerEntradaRed(BufferedReader EntradaRed1) throws IOException{
		String mensaje="";
		try{
			char dato[] = new char[1];
			do{
				mensaje = mensaje+dato[0];
				if(EntradaRed1.read(dato, 0, 1) < 0) throw new EOFException("El servidor cerr\u00f3 la conexi\u00f3n");
			}while(dato[0] != '%');
			mensaje = mensaje.trim();
			System.out.println(mensaje);
		}catch(Exception ex){
			logger.info("Error al Leer Dato: "+ex.getMessage());
			throw ex;
		}
		return mensaje;
	}//fin metodo LeerEntradaRed()
	
	//Cerrar el Flujo de Entrada (BufferedReader)
	public static void CerrarEntradaRed(BufferedReader abierto){
		try{
			abierto.close();
		}catch(Exception ex ){
			logger.info("Error al Cerrar Conexi\u00c3\u00b3n: "+ex.getMessage());
		}//fin del catch		
	}//fin metodo CerrarEntradaRed(BufferedReader abierto)
}
