package br.com.melrator.common.log;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Classe para criação de logs de uma forma mais organizada.
 * Log separado por tipo: DB/Geral
 */
public abstract class LogUtils implements Serializable
{
	private static final long serialVersionUID = 7331100148366186160L;

	/**
	 * Static, so the loggers are not part of the serialized state. Both names sit under
	 * "br.com.melrator", the prefix checked at the end of makeLog.
	 */
	private static Logger logGeneral = Logger.getLogger("br.com.melrator.general");
	private static Logger logDatabase = Logger.getLogger("br.com.melrator.database");
	
	/**
	 * Lê o log armazenado no servidor e o retorna como lista de linhas, ou null em caso de erro.
	 */
	public List<String> readLog(String logFileName)
	{
		// Any failure returns null instead of throwing, including an unset jboss.server.log.dir
		// property or a missing file, so callers must check for null. The whole file is held in
		// memory.
		try
		{
			File jbossServerLogDir = new File (System.getProperty("jboss.server.log.dir"));
			
			// Lê todo o arquivo e retorna como lista de linhas.
		    return Files.readAllLines(
		    	Paths.get(jbossServerLogDir.getAbsolutePath()+ "/" + logFileName), 
		    	Charset.forName("UTF-8"));
		}
		catch(Exception e)
		{
			return null;
		}
	}
	
	/**
	 * Registra no log de DB que foi detectada uma conexão fechada.
	 */
	public void logDBCloseConnectionFail()
	{
		logDBCloseConnectionFail(null);
	}
	
	/**
	 * Registra no log de DB que foi detectada uma conexão fechada.
	 * @param err Exceção opcional cuja mensagem é acrescentada ao log.
	 */
	public void logDBCloseConnectionFail(Exception err)
	{
		String message = "Detectada Conexão Fechada.";
		
		if (err != null)
			message += " " + err.getMessage();
		
		// No exception is passed on, so this always logs at debug level, with the database logger
		// name as the header.
		makeLog(logDatabase, message);
	}
	
	/**
	 * Gera o log corretamente já com todas suas informações.
	 * @param exception Objeto para pegar a pilha de log.
	 */
	public void makeLog(Exception exception)
	{
		makeLog(logGeneral, null, exception);
	}
	
	/**
	 * Gera o log corretamente já com todas suas informações.
	 * @param additionalMessage Mostra uma mensagem explicativa com mais detalhes sobre o log ou outro motivo qualquer.
	 */
	public void makeLog(String additionalMessage)
	{
		makeLog(logGeneral, additionalMessage, null);
	}
	
	/**
	 * Gera o log corretamente já com todas suas informações.
	 * @param additionalMessage Mostra uma mensagem explicativa com mais detalhes sobre o log ou outro motivo qualquer.
	 * @param exception Objeto para pegar a pilha de log.
	 */
	public void makeLog(String additionalMessage, Exception exception)
	{
		makeLog(logGeneral, additionalMessage, exception);
	} 
	
	/**
	 * Gera o log corretamente já com todas suas informações.
	 * @param logger Indica onde o log será armazenado.
	 * @param additionalMessage Mostra uma mensagem explicativa com mais detalhes sobre o log ou outro motivo qualquer.
	 */
	public void makeLog(Logger logger, String additionalMessage)
	{
		makeLog(logger, additionalMessage, null);
	}
	
	/**
	 * Gera o log corretamente já com todas suas informações.
	 * @param logger Indica onde o log será armazenado.
	 * @param exception Objeto para pegar a pilha de log.
	 */
	public void makeLog(Logger logger, Exception exception)
	{
		makeLog(logger, null, exception);
	}
	
	/**
	 * Gera o log corretamente já com todas suas informações.
	 * @param logger Objeto para indicar onde o log será armazenado.
	 * @param message Mostra uma mensagem explicativa com mais detalhes sobre o log ou outro motivo qualquer.
	 * @param e Objeto para pegar a pilha de log.
	 */
	public void makeLog(Logger logger, String message, Exception e)
	{
		String tClassName = null;
		String tMethod = null;
		String tLineNmb = null;
		
		String logString = "[";
		
		if (e != null)
		{
			StackTraceElement [] ste = e.getStackTrace();
			
			try 
			{
				if (ste != null && ste.length > 0 && ste[0] != null)
				{
					tClassName = ste[0].getClassName();
					tMethod = ste[0].getMethodName();
					tLineNmb = String.valueOf(ste[0].getLineNumber()); 
				}
				
				if (tClassName != null && !tClassName.trim().isEmpty())
					logString += tClassName + "/";
				
				if (  tMethod != null && !tMethod.trim().isEmpty())
					logString += tMethod;
			}				
			catch (Exception err)
			{
				// The recursive call passes "makeLog" as its message. The check below drops that
				// message when it equals the method name already in the header.
				makeLog(LogUtils.logGeneral, "makeLog", err);
			}
		}
		else
			logString += logger.getName();
		
		logString += "] ";
		
		// The message is skipped when it repeats the method name already shown in the header.
		if (message != null && !message.trim().isEmpty())
			if (tMethod == null || (tMethod != null && !tMethod.equals(message)))
				logString += message + " ";
		
		if (e != null && e.getMessage() != null && !e.getMessage().trim().isEmpty())
		{
			String mensagem = "- " + e.getMessage().trim();
			// Keeps each entry on a single log line.
			mensagem = mensagem.replaceAll("[\n\r]", " ");
			logString += mensagem + " ";
		}
		
		if (tLineNmb != null && !tLineNmb.trim().isEmpty())
			logString += " | Line: " + tLineNmb;
			
		// Loggers outside the "br.com.melrator" hierarchy are redirected to the general logger.
		if (logger != null)
			if (!logger.getName().startsWith("br.com.melrator"))
				logger = LogUtils.logGeneral;
		
		// Entries without an exception go to debug, so they only appear where that logger has
		// debug enabled.
		if (e != null)
			logger.error(logString);
		else
			logger.debug(logString);
	}
}
