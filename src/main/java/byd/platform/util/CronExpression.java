package byd.platform.util;

import java.text.ParseException;
import java.util.Date;

/**
 * A cron expression of six or seven fields (seconds minutes hours day-of-month month day-of-week
 * [year]). Parsing and matching are passed on to org.quartz.CronExpression.
 */
public class CronExpression
{
    private final org.quartz.CronExpression expression;

    public CronExpression(String cronExpression) throws ParseException
    {
        expression = new org.quartz.CronExpression(cronExpression);
    }

    public boolean isSatisfiedBy(Date date)
    {
        return expression.isSatisfiedBy(date);
    }
}
