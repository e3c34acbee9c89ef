package ralnelin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class Run {

	public static void main(String[] args) {
		String Connection="";
		String Login="";
		String Password="";
		String Device="";
		String Port="";
		String IP="";
		
		Logger logger = Logger.getLogger("String");
		
		try {

		    // This block configure the logger with handler and formatter
		    FileHandler fh = new FileHandler( "CTI_CTE.log", 1000000, 1, true );
		    fh.setFormatter(new SimpleFormatter());
		    logger.addHandler(fh);

		} catch (SecurityException e) {
		    e.printStackTrace();
		} catch (IOException e) {
		    e.printStackTrace();
		}
		
		// Indexes 0 to 4 must exist. A short list sends every value, including IP, to the defaults
		// below.
		ArrayList<String> Params = Lectura.main();
		
		try{
			Connection=Params.get(0);
			Login=Params.get(1);
			Password=Params.get(2);
			Device=Params.get(3);
			Port=Params.get(4);//puerto del servidor
			try{
				// With no argument, the server address falls back to localhost.
				IP=args[0]; //ip servidor;
			}catch(Exception e){
				IP="localhost";
			}
			
		}catch(Exception e){
			logger.warning("XML o Parametros Invalidos");
			Connection="AVAYA#SWITCH1#CSTA#AESSERVER";
			Login="cmapi";
			Password="<PASSWORD>";
			Device="10704";
			Port="9998";//puerto del servidor
			IP="localhost";
		}
		// The password is masked in the log.
		logger.info("Firmado en "+Connection+" | "+Login+"/"+"****"+" | Device "+Device+" | Port "+Port);
		//Socket que se utilizara para poder enviar datos al Servidor
	    Socket SoClien= new Socket();
	    boolean Connected=false;
	    // Reintenta hasta lograr la conexion con el servidor
	    do{
	    	try{
				SoClien = SalidaRed.EstablecerConexion(IP,Integer.parseInt(Port));
				Connected=true;
				System.out.println("Connected to Socket Server");
			}catch(Exception e){
				logger.warning(e.getMessage());
			}
	    }while(Connected==false);
		// Prepara el Flujo de Salida del Cliente
	    PrintStream SaSoClien = SalidaRed.AbrirSalidaRed(SoClien);
	    // Envia Datos al Servidor
	    SalidaRed.EscribirSalidaRed(SaSoClien, "Connected@"+Device);

		// Instancia de AESConnection
		new AESConnection(Connection,Login,Password,Device,SoClien);
		logger.info("CTI CTE v1.10");
		logger.info("Programa Listo");
		
		try {
			
			//Prepara el Flujo de Entrada del Cliente y lee mensajes del servidor
			BufferedReader br = EntradaRed.AbrirEntradaRed(SoClien);
			// Each read returns one '%'-delimited message. Only "Exit" is acted on, and anything
			// else is ignored; a closed or failed stream ends the loop through the catch below.
			do {
				String Msg = EntradaRed.LeerEntradaRed(br);
			    switch (Msg)
			    {
			        case "Exit"   :
			        	SaSoClien = SalidaRed.AbrirSalidaRed(SoClien);
			        	// Announces the disconnect, closes the streams, and exits with status 1.
			        	SalidaRed.EscribirSalidaRed(SaSoClien, "Ciao@"+Device);
			        	EntradaRed.CerrarEntradaRed(br);
			        	SoClien.close();
			            System.exit(1);
			            break;
			        default : 
			            break;
			    } 
			}while (true) ;
			} catch (UnknownHostException ex) {
				ex.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		
	}//fin metodo main

}//fin clase
