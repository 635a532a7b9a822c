/*
 * Runs a SQL script file through the Oracle command-line client. The file is first rewritten in
 * place so it starts with "set define off" and ends with "commit". The configured command is then
 * started and fed connect, @file and exit lines on its input, its combined output is logged, and
 * its exit code is returned. For any other dbType the file is still rewritten but no process runs
 * and the result is 0, while file or process failures give -1.
 */
package jes.dna.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;

import jes.pub.runtime.JesConfig;

import org.apache.log4j.Logger;

/**
 * 执行sql文件的命令的工具类
 */
public class DnaCmdUtil {

	private static final Logger logger = Logger.getLogger(DnaCmdUtil.class);

	/** 执行命令行的外壳、Oracle的sql客户端命令及输出目录 (设置, 见jes.properties) */
	private static final String SQLPLUS = JesConfig.getConfigValue("dna.cmd") + " " + JesConfig.getConfigValue("dna.cmd.sqlplus");
	private static final String TEMP_DIR = JesConfig.getConfigValue("dna.cmd.tempDir");
	
	/**
	 * 
	 * @param filePath 文件路径
	 * @return 返回执行结果
	 */
	public int executeCmd(String filePath,String dbType,String port,String sid,String host,String username,String password,String outPutFileName){
		Process process= null;
		String command="";
		Runtime runtime = Runtime.getRuntime();
		int exeResult = 0;
		if("Oracle".equalsIgnoreCase(dbType)){
			command=SQLPLUS+" /nolog";
	    }
		// The .sql file is created under TEMP_DIR only when absent, and a failure to create it is
		// logged without stopping the run.
		File outputFile = new File(TEMP_DIR, outPutFileName+".sql");
		if(!outputFile.exists()){
			try {
				outputFile.createNewFile();
			} catch (IOException e1) {
				logger.error(outputFile+"文件创建失败！",e1);
			}
		}
		try {
			// The whole file is read into memory and written back from offset 0 after the header,
			// so the original content is shifted down, and "commit" is then added at the end. Each
			// call adds another header and another commit, so running the same file twice repeats
			// them.
			RandomAccessFile raf = new RandomAccessFile(filePath, "rw");
			long filelen = 0;
			byte[] sql = new byte[(int) raf.length()];
			raf.readFully(sql);
			raf.seek(filelen);
			raf.writeBytes("set define off\r\n");
			raf.write(sql);
			filelen = raf.length();
			raf.seek(filelen);
			raf.writeBytes("commit");
			raf.close();
		} catch (FileNotFoundException e) {
			logger.error(filePath+"文件不存在！",e);
			return -1;
		} catch (IOException e) {
			logger.error(filePath+"文件写入失败！",e);
			return -1;
		}
		try {
			if(command.length()>0){
				// Merging stderr into stdout lets one reader drain all output. Closing stdin after
				// exit ends the client's input, and the read loop runs to end of stream before
				// waitFor so the process is not blocked on a full output buffer.
				ProcessBuilder builder = new ProcessBuilder(command.trim().split("\\s+"));
				builder.redirectErrorStream(true);
				process = builder.start();
				Writer stdin = new OutputStreamWriter(process.getOutputStream());
				stdin.write("connect "+username+"/"+password+"@"+host+":"+port+"/"+sid+"\r\n");
				stdin.write("@"+filePath+"\r\n");
				stdin.write("exit\r\n");
				stdin.close();
				BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				String line;
				while((line = reader.readLine()) != null){
					logger.info(line);
				}
				reader.close();
				exeResult = process.waitFor();
			}
		} catch (IOException e) {
			logger.error(command+"执行命令时发生异常！",e);
			exeResult = -1;
		} catch (InterruptedException e) {
			logger.error(" 子进程发生异常！",e);
			// The interrupt flag is restored so callers can still see the interruption.
			Thread.currentThread().interrupt();
			exeResult = -1;
		}	
		return exeResult;
	}
}
