#parse("vm/dna/regulatory.js")
