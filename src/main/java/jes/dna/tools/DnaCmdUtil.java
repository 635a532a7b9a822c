package jes.dna.tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.log4j.Logger;

/**
 * 执行sql文件的命令的工具类
 */
public class DnaCmdUtil {

	private static final Logger logger = Logger.getLogger(DnaCmdUtil.class);
	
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
			command="cmd /c sqlplus "+username+"/"+password+"@"+host+":"+port+"/"+sid+" @"+filePath;
	    }
		File outputFile = new File("f:\\temp\\"+outPutFileName+".sql");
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
			raf.seek(filelen);
			raf.writeBytes("set define off");
			filelen = raf.length();
			raf.seek(filelen);
			raf.writeBytes("commit");
			raf.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		try {
			if(process!=null){
				process = runtime.exec(command);
				process.waitFor();
			}
		} catch (IOException e) {
			logger.error(command+"执行命令时发生异常！",e);
		} catch (InterruptedException e) {
			logger.error(" 子进程发生异常！",e);
		}	
		return process.exitValue();
	}
}
