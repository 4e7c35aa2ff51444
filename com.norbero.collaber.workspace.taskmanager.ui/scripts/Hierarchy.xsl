<?xml version="1.0" encoding="UTF-8"?>
<!-- Fancy task report: the task tree; plus.gif/minus.gif (Hierarchy.js) fold a task's sub-tasks. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8"/>
	<xsl:template match="/ProjectToolReport">
		<html>
			<head>
				<title>Project Report</title>
				<script type="text/javascript" src="Hierarchy.js"></script>
				<style type="text/css">
					body { font-family: Arial, sans-serif; font-size: 12px; }
					.task { margin: 4px 0 4px 0; }
					.children { margin-left: 20px; }
					.info, .desc { color: #555; }
					.desc { margin-left: 20px; }
					img, .leaf { display: inline-block; width: 9px; height: 9px; margin-right: 4px; }
					img { border: 1px solid #777; cursor: pointer; }
				</style>
			</head>
			<body>
				<h3>Project Report</h3>
				<xsl:apply-templates select="Task"/>
			</body>
		</html>
	</xsl:template>
	<xsl:template match="Task">
		<div class="task">
			<xsl:choose>
				<xsl:when test="Task"><img src="minus.gif" alt="-" onclick="toggle(this, 'c{normalize-space(ID)}')"/></xsl:when>
				<xsl:otherwise><span class="leaf"></span></xsl:otherwise>
			</xsl:choose>
			<b><xsl:value-of select="normalize-space(TaskName)"/></b>
			<span class="info">
				(<xsl:value-of select="normalize-space(AssignedTo)"/>; <xsl:value-of select="normalize-space(Priority)"/>;
				<xsl:value-of select="normalize-space(StartDate)"/> - <xsl:value-of select="normalize-space(FinishDate)"/>;
				<xsl:value-of select="normalize-space(Status)"/>)
			</span>
			<xsl:if test="normalize-space(Description) != ''">
				<div class="desc"><xsl:value-of select="normalize-space(Description)"/></div>
			</xsl:if>
			<xsl:if test="Task">
				<div class="children" id="c{normalize-space(ID)}"><xsl:apply-templates select="Task"/></div>
			</xsl:if>
		</div>
	</xsl:template>
</xsl:stylesheet>
