/*
 * Gives a statement that fails whenever it runs: execute throws a ScriptException naming the
 * node's tag and carrying the node. Its KEYWORDS set holds no names, so no tag matches it.
 * FfcOptionTag adds an item-syntax flag, and the other package-private subclasses only hand their
 * node to this constructor, so each of them fails in the same way when executed.
 */
package MideNia;

/**
 * A keyword slot of StatementParserFactory whose keywords the scripts do not give: its KEYWORDS
 * match nothing, and running it fails.
 */
public class UnsupportedStatement implements Statement {

	/**
	 * NONE holds no names, so matches is false for any name and nameFor returns null.
	 */
	static final TagNameSet KEYWORDS = TagNameSet.NONE;

	/**
	 * Kept for the error: execute reads its tag name and attaches the node to the exception.
	 */
	protected StatementNode node;

	public UnsupportedStatement(StatementNode node) {
		this.node = node;
	}

	@Override
	public void execute(RequestContext context) throws DriverException {
		// Never returns normally; the tag name is quoted as the node reports it.
		throw new ScriptException("rsb:parse", "The keyword '" + node.getTagName() + "' is not supported.", node);
	}
}

/** An option tag; push becomes one in item syntax. */
class FfcOptionTag extends UnsupportedStatement {

	/**
	 * Only stored by setItemSyntax; the inherited execute ignores it, so the flag does not change
	 * the failure.
	 */
	protected boolean itemSyntax;

	FfcOptionTag(StatementNode node) {
		super(node);
	}

	void setItemSyntax(boolean itemSyntax) {
		this.itemSyntax = itemSyntax;
	}
}

/**
 * Adds nothing to UnsupportedStatement, like each class below: the constructor passes the node up
 * and execute throws.
 */
class rrc extends UnsupportedStatement {
	rrc(StatementNode node) {
		super(node);
	}
}

class jsc extends UnsupportedStatement {
	jsc(StatementNode node) {
		super(node);
	}
}

class ssc extends UnsupportedStatement {
	ssc(StatementNode node) {
		super(node);
	}
}

class uvc extends UnsupportedStatement {
	uvc(StatementNode node) {
		super(node);
	}
}

class dvc extends UnsupportedStatement {
	dvc(StatementNode node) {
		super(node);
	}
}

class btc extends UnsupportedStatement {
	btc(StatementNode node) {
		super(node);
	}
}

class ctc extends UnsupportedStatement {
	ctc(StatementNode node) {
		super(node);
	}
}

class fuc extends UnsupportedStatement {
	fuc(StatementNode node) {
		super(node);
	}
}

class mrc extends UnsupportedStatement {
	mrc(StatementNode node) {
		super(node);
	}
}

class jvc extends UnsupportedStatement {
	jvc(StatementNode node) {
		super(node);
	}
}

class prc extends UnsupportedStatement {
	prc(StatementNode node) {
		super(node);
	}
}

class avc extends UnsupportedStatement {
	avc(StatementNode node) {
		super(node);
	}
}

class gsc extends UnsupportedStatement {
	gsc(StatementNode node) {
		super(node);
	}
}

class ksc extends UnsupportedStatement {
	ksc(StatementNode node) {
		super(node);
	}
}

class lsc extends UnsupportedStatement {
	lsc(StatementNode node) {
		super(node);
	}
}

class luc extends UnsupportedStatement {
	luc(StatementNode node) {
		super(node);
	}
}

class kuc extends UnsupportedStatement {
	kuc(StatementNode node) {
		super(node);
	}
}

class qvc extends UnsupportedStatement {
	qvc(StatementNode node) {
		super(node);
	}
}

class rsc extends UnsupportedStatement {
	rsc(StatementNode node) {
		super(node);
	}
}

class rvc extends UnsupportedStatement {
	rvc(StatementNode node) {
		super(node);
	}
}

class tuc extends UnsupportedStatement {
	tuc(StatementNode node) {
		super(node);
	}
}

class qrc extends UnsupportedStatement {
	qrc(StatementNode node) {
		super(node);
	}
}

class crc extends UnsupportedStatement {
	crc(StatementNode node) {
		super(node);
	}
}

class guc extends UnsupportedStatement {
	guc(StatementNode node) {
		super(node);
	}
}

class zrc extends UnsupportedStatement {
	zrc(StatementNode node) {
		super(node);
	}
}

class fsc extends UnsupportedStatement {
	fsc(StatementNode node) {
		super(node);
	}
}

class gvc extends UnsupportedStatement {
	gvc(StatementNode node) {
		super(node);
	}
}

/**
 * Last of the pass-through subclasses; executing it throws the same unsupported-keyword error.
 */
class atc extends UnsupportedStatement {
	atc(StatementNode node) {
		super(node);
	}
}
