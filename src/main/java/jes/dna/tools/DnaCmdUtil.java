package jes.dna.tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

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
			command=SQLPLUS+" "+username+"/"+password+"@"+host+":"+port+"/"+sid+" @"+filePath;
	    }
		File outputFile = new File(TEMP_DIR, outPutFileName+".sql");
		if(!outputFile.exists()){
			try {
				outputFile.createNewFile();
			} catch (IOException e1) {
				logger.error(outputFile+"文件创建失败！",e1);
			}
		}
		try {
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
		} catch (IOException e) {
		}
		try {
			if(command.length()>0){
				process = runtime.exec(command);
				exeResult = process.waitFor();
			}
		} catch (IOException e) {
			logger.error(command+"执行命令时发生异常！",e);
		} catch (InterruptedException e) {
			logger.error(" 子进程发生异常！",e);
		}	
		return exeResult;
	}
}
