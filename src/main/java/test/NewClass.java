/*
 * test() always throws; main prints whether now satisfies a fixed cron expression.
 */
package test;

import byd.platform.util.CronExpression;

import java.text.ParseException;
import java.util.Date;

public class NewClass implements NewInterface  { 
 
    
    @Override
    public void test() {
        // Message text equals the ID of the last @MsgExp on NewInterface.test().
        throw new RuntimeException("0cbe9b55-59c3-45db-947b-d0725c2dbe37");
    }
       
    public static void main(String ... s) throws ParseException {
       CronExpression e= new  CronExpression("* * 8-12 19 04-06 ? 2010");
       System.out.println(""+e.isSatisfiedBy(new Date()));
    }
}
