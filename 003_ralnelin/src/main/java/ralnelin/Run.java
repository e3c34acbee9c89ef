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

	public static void main(String[] args){
		String Connection = "";
		String Login = "";
		String Password = "";
		String Device = "";
		String Port = "";
		String IP = "";
		Logger logger = Logger.getLogger("String");

		try {
			//Cambiar Direccion LOG
			FileHandler fh = new FileHandler("CTI_CTE.log",1000000,1, true);
			fh.setFormatter(new SimpleFormatter());
			logger.addHandler(fh);
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		ArrayList<String> Params = Lectura.main();
		
		// A missing index replaces all values with the defaults, even ones already read. Index 5
		// (Debug) is never used.
		try{
			Connection = Params.get(0);
			Login = Params.get(1);
			Password = Params.get(2);
			Device = Params.get(3);
			Port = Params.get(4);
			try{
				// The first argument, if given, is the server host.
				IP = args[0];
			}catch(Exception e){
				IP = "localhost";
			}
		}catch(Exception e){
			logger.warning("XML o Parametros Invalidos");
			//Default Params
			Connection = "AVAYA#SWITCH1#CSTA#AESHOST";
			Login = "cmapi";
			Password = "<AES_PASSWORD>";
			Device = "10704";
			Port = "9998";
			IP = "localhost";
		}
		boolean Connected = false;
		Socket SoClien = new Socket();
		// Retries with no pause or limit until a connection opens.
		do{
			try{
				SoClien = SalidaRed.EstablecerConexion(IP,Integer.parseInt(Port));
				Connected = true;
				System.out.println("Connected to Socket Server");
			}catch(Exception e){
				logger.warning(e.getMessage());
			}
		}while(!Connected);
		
		PrintStream SaSoClien = SalidaRed.AbrirSalidaRed(SoClien);
		// Announces this device; "Ciao@" plus the device is sent on exit.
		SalidaRed.EscribirSalidaRed(SaSoClien, "Connected@"+Device);

		new AESConnection(Connection, Login, Password,Device,SoClien);
        logger.info("CTI CTE v1.10");
        logger.info("Programa Listo");
        
        BufferedReader br;
		try {
			br = EntradaRed.AbrirEntradaRed(SoClien);
			// Blocks reading lines until one equals "Exit" exactly.
			while(true){
		        String Input = EntradaRed.LeerEntradaRed(br);
				if(Input.equals("Exit")){
					break;
				}
			}
			SaSoClien = null;
			SaSoClien = SalidaRed.AbrirSalidaRed(SoClien);
			SalidaRed.EscribirSalidaRed(SaSoClien, "Ciao@"+Device);
			EntradaRed.CerrarEntradaRed(br);
			SoClien.close();
			System.exit(1);
		} catch (UnknownHostException ex){
			ex.printStackTrace();
        } catch (IOException ex){
			ex.printStackTrace();
        }
	}
}
