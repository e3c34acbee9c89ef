package ralnelin;

import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SalidaRed  {

	// Agregar un logger a la clase
	static Logger logger = Logger.getLogger("String");
	/**
	 * Every call silences the logger shared by name, so the warnings below are never written.
	 */
	public static Logger getLogger() {
		logger.setLevel(Level.OFF);
		return logger;
	}

	
	//*Abre un Flujo de Salida para Enviar Datos al Servidor
	public static PrintStream AbrirSalidaRed(Socket SoClien ){
		PrintStream SalidaRed=null;
		try{
			SalidaRed = new PrintStream(SoClien.getOutputStream());
		}catch(Exception ex ){
			getLogger().warning("Error al Abrir Conexi\u00c3\u00b3n para Enviar Datos con el Servidor: "+ex.getMessage());
		}
		return SalidaRed;
	}//fin AbrirSalidaRed(Socket SoClien)
	
	//envia un mensaje al servidor deseado
	public static void EscribirSalidaRed(PrintStream SalidaRed, String mensajeSalida){
		try{
			// Appends the '%' delimiter that LeerEntradaRed reads up to. PrintStream reports write
			// failures through checkError(), not exceptions.
			SalidaRed.println(mensajeSalida+'%');
		}catch(Exception ex){
			getLogger().warning("Error al Enviar Mensaje al Servidor: "+ex.getMessage());
		}
	}//fin metodo EscribirSalidaRed(PrintStream SalidaRed, String mensajeSalida)
	
	//Cerrar el Flujo de Salida (PrintStream)
	public static void CerrarSalidaRed(PrintStream abierto){
		try{
			abierto.close();
		}catch(Exception ex ){
			getLogger().warning("Error al Cerrar la Salida de Red: "+ex.getMessage());
		}//fin del catch		
	}//fin metodo CerrarSalidaRed(PrintStream abierto)
	
	//Establacer conexio con el servidor
	public static Socket EstablecerConexion(String ip, int Port) throws UnknownHostException, IOException
	{
        return new Socket(ip, Port);
	}

}//fin clase
