<?xml version="1.0" encoding="UTF-8"?>
<!-- Basic task report: one table row per task in tree order, indented by its depth. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8"/>
	<xsl:template match="/ProjectToolReport">
		<html>
			<head>
				<title>Project Report</title>
				<style type="text/css">
					body { font-family: Arial, sans-serif; font-size: 12px; }
					table { border-collapse: collapse; }
					th, td { border: 1px solid #999; padding: 2px 6px; text-align: left; vertical-align: top; }
					th { background: #ddd; }
				</style>
			</head>
			<body>
				<h3>Project Report</h3>
				<table>
					<tr><th>Task</th><th>Assigned To</th><th>Priority</th><th>Start Date</th><th>Finish Date</th><th>Status</th><th>Description</th></tr>
					<xsl:for-each select="//Task">
						<tr>
							<td style="padding-left:{count(ancestor::Task) * 16 + 6}px"><xsl:value-of select="normalize-space(TaskName)"/></td>
							<td><xsl:value-of select="normalize-space(AssignedTo)"/></td>
							<td><xsl:value-of select="normalize-space(Priority)"/></td>
							<td><xsl:value-of select="normalize-space(StartDate)"/></td>
							<td><xsl:value-of select="normalize-space(FinishDate)"/></td>
							<td><xsl:value-of select="normalize-space(Status)"/></td>
							<td><xsl:value-of select="normalize-space(Description)"/></td>
						</tr>
					</xsl:for-each>
				</table>
			</body>
		</html>
	</xsl:template>
</xsl:stylesheet>
