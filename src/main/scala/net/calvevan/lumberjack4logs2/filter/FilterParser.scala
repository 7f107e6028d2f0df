/*
 * Checks the syntax of log filter expressions such as `level >= WARN && message != "x".c` and
 * returns nested combinator results (pairs, lists, options) rather than a typed tree.
 * FilterLexical turns the text into tokens, and FilterParser matches those tokens in order of
 * precedence: `||` binds loosest, then `&&`, then a single optional equality, then a leading `!`.
 */
package net.calvevan.lumberjack4logs2.filter

import scala.util.matching.Regex
import scala.util.parsing.combinator.lexical.StdLexical
import scala.util.parsing.combinator.syntactical.StandardTokenParsers
import scala.util.parsing.combinator.token.StdTokens
import scala.util.parsing.input.Reader

class FilterParser extends StandardTokenParsers with FilterTokens {

  override val lexical = new FilterLexical

  // Reserved words must be registered before any Scanner is built, because StdLexical only keeps
  // identifiers that appear in this set as keywords.
  lexical.reserved += (
      "thread", "logger", "context", "message", "location", "stack",
      "fromTime", "toTime", "level",
      "TRACE", "DEBUG", "INFO", "WARN", "ERROR", "FATAL"
    )
  // StdLexical tries longer delimiters first, so `>=` becomes one token rather than `>` followed
  // by `=`.
  lexical.delimiters += (
      "||", "&&", "!", "==", "!=", ">", "<", ">=", "<=", "(", ")", ".c", ".f", ".r"
    )

  def expr: Parser[Any] = orExpr

  def orExpr: Parser[Any] = andExpr ~ rep("||" ~ andExpr)
  def andExpr: Parser[Any] = eqExpr ~ rep("&&" ~ eqExpr)
  /**
   * Allows at most one `==` or `!=` between two operands, so `a == b == c` fails.
   */
  def eqExpr: Parser[Any] = unaryExpr ~ opt(eqOp ~ unaryExpr)
  def unaryExpr: Parser[Any] = opt("!") ~ testExpr
  /**
   * Each branch begins with its own keyword, so at most one of the first three can match a given
   * token.
   */
  def testExpr: Parser[Any] = textExpr | dateExpr | levelExpr | "(" ~> expr <~ ")"

  def textExpr: Parser[Any] = textVar ~ eqOp ~ textLiteral
  def dateExpr: Parser[Any] = dateVar ~ (eqOp | relOp) ~ dateLiteral
  def levelExpr: Parser[Any] = levelVar ~ (eqOp | relOp) ~ levelLiteral

  def eqOp: Parser[String] = "==" | "!="
  def relOp: Parser[String] = "<" | ">" | "<=" | ">="

  def textVar: Parser[String] = "thread" | "logger" | "context" | "message" | "location" | "stack"
  def dateVar: Parser[String] = "fromTime" | "toTime"
  def levelVar: Parser[String] = "level"

  /**
   * Any number of suffixes may follow the string, e.g. `"err".c.r` yields `"err" ~ List(".c",
   * ".r")`.
   */
  def textLiteral: Parser[Any] = stringLit ~ rep(".c" | ".f" | ".r")
  /**
   * The day part is optional but the time is required. Seconds and a fraction are optional inside
   * the time token.
   */
  def dateLiteral: Parser[Any] = opt(dayLit) ~ timeLit
  def levelLiteral: Parser[String] = "TRACE" | "DEBUG" | "INFO" | "WARN" | "ERROR" | "FATAL" | levelLit

  // Parses the whole input with the given parser, failing on trailing tokens
  def parseAll[T](p: Parser[T], in: String): ParseResult[T] = phrase(p)(new lexical.Scanner(in))

  /**
   * Matches on token class and yields the raw text the lexer stored.
   */
  def dayLit = elem("day literal", _.isInstanceOf[DayLit]) ^^ (_.chars)
  def timeLit = elem("time literal", _.isInstanceOf[TimeLit]) ^^ (_.chars)
  def levelLit = elem("level literal", _.isInstanceOf[LevelLit]) ^^ (_.chars)
}

class FilterLexical extends StdLexical with FilterTokens {

  // Date, time and upper-case level tokens take precedence over the standard tokens
  override def token: Parser[Token] =
    ( regex("\\d\\d\\d\\d-\\d\\d-\\d\\d".r) ^^ { DayLit(_) }
    | regex("\\d\\d:\\d\\d(?::\\d\\d(?:\\.\\d+)?)?".r) ^^ { TimeLit(_) }
    | regex("[A-Z]+".r) ^^ { LevelLit(_) }
    | super.token
    )

  // Matches the regex against the input at the current position
  def regex(r: Regex): Parser[String] = new Parser[String] {
    def apply(in: Reader[Char]) = {
      // findPrefixMatchOf anchors the match at the current offset. `matched.end` counts from that
      // offset, which is why it is added back to get the absolute end.
      r.findPrefixMatchOf(in.source.subSequence(in.offset, in.source.length)) match {
        case Some(matched) =>
          Success(in.source.subSequence(in.offset, in.offset + matched.end).toString,
                  in.drop(matched.end))
        case None =>
          Failure(s"string matching regex '$r' expected but ${in.first} found", in)
      }
    }
  }
}

/**
 * Each token's toString returns its raw text, so parse errors show what the user typed.
 */
trait FilterTokens extends StdTokens {

  case class DayLit(chars: String) extends Token {
    override def toString = chars
  }

  case class TimeLit(chars: String) extends Token {
    override def toString = chars
  }

  case class LevelLit(chars: String) extends Token {
    override def toString = chars
  }
}
